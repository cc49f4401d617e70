/*
 * Turns an incoming launch Intent into home-screen state, checking in order a download-finished
 * action, then a PT_PUBLISH_TYPE extra that NavRouter maps to a tab, then a uri extra passed to
 * PublishJumper; the first match wins. Matches publish to deepLinkData and ptTypeData for
 * observers, and clearPtType resets the latter.
 */
package dalsanex.ixrovik.elder.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.jump.PublishJumper
import dalsanex.ixrovik.elder.model.PtTypeData
import dalsanex.ixrovik.elder.ui.home.data.HomeDeepLinkData
import dalsanex.ixrovik.elder.view.nav.NavTabType

class HomeIntentViewModel: ViewModel() {
    private val ptTypeData = MutableLiveData<PtTypeData?>()
    val deepLinkData = MutableLiveData<HomeDeepLinkData?>()

    val ptTypeLiveData: LiveData<PtTypeData?> = ptTypeData

    private fun dispatchUriIntent(context: Context, intent: Intent) {
        if (!intent.hasExtra("uri")) return

        val uri = intent.getStringExtra("uri") ?: return
        if (!uri.startsWith("lazyelder://")) return

        val deepLinkUri = Uri.parse(uri)
        PublishJumper.jumpToUri(context, deepLinkUri)
    }

    /**
     * Only these publish types also set ptTypeData; other resolved types only produce
     * deepLinkData.
     */
    private fun isAutoNavType(type: Int): Boolean {
        return type == 65
                || type == 1001
                || type == 1002
    }

    fun clearPtType() {
        ptTypeData.value = null
    }

    fun setPtType(ptType: Int) {
        ptTypeData.value = PtTypeData(ptType)
    }

    fun handleIntent(context: Context, intent: Intent) {
        val action = intent.action
        // The expected action is prefixed with this app's package name, so the same action from
        // another package does not match.
        val isHandle = action != null && action == context.packageName + ".action.download.downloaded"
        if (isHandle) {
            deepLinkData.value = HomeDeepLinkData(1001, NavTabType.MY)
            setPtType(1001)
            return
        }

        val ptType = intent.getIntExtra("PT_PUBLISH_TYPE", -1)
        // -1 is the missing-extra default. A type that NavRouter cannot map to a tab also gives
        // null and falls through to the uri path.
        val navTabType = if (ptType != -1) NavRouter.resolveTabType(ptType) else null
        if (navTabType != null) {
            val navActionId = NavRouter.resolveActionId(ptType, intent.extras, intent.data)
            deepLinkData.value = HomeDeepLinkData(ptType, navTabType, navActionId, intent.extras)
            if (isAutoNavType(ptType)) {
                setPtType(ptType)
            }
            return
        }
        /* 以上处理都没有匹配，则处理uri */
        dispatchUriIntent(context, intent)
    }
}
