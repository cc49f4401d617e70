/*
 * Turns a ShareState into a localized tip string, and clears the sticky ShareState from the
 * default EventBus when the share succeeded.
 */
package dalsanex.ixrovik.elder.model

import android.content.Context

import dalsanex.ixrovik.elder.R

import org.greenrobot.eventbus.EventBus

object ShareEventReceive {

    /**
     * The context is used only to read string resources; OTHER or any unlisted status returns no
     * text.
     */
    fun onReceive(context: Context, state:ShareState):String {
        when(state.status){
            ShareState.SUCCESS -> {
                // drop the sticky share state once the share has succeeded
                val stickyState = EventBus.getDefault().getStickyEvent(ShareState::class.java)
                // getStickyEvent returns null when no sticky ShareState was posted, hence the safe
                // call.
                stickyState?.let { EventBus.getDefault().removeStickyEvent(it) }

                return context.resources.getString(R.string.tips_share_success)
            }
            ShareState.FAILURE -> {
                return context.resources.getString(R.string.tips_share_error)
            }
            ShareState.CANCEL -> {
                return context.resources.getString(R.string.tips_share_cancel)
            }

            else -> return ""
        }
    }
}
