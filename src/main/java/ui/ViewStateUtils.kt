/*
 * Shows or hides a view, using GONE so that a hidden view also gives up its layout space.
 */
package ui

import android.content.Context
import android.view.View

/** 视图显示状态 */
object ViewStateUtils {
    @JvmStatic
    fun updateViewState(context: Context?, visible: Boolean, view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
