package dalsanex.ixrovik.elder.utils

import android.content.Context
import androidx.fragment.app.FragmentManager
import dalsanex.ixrovik.elder.R

/**
 * Tells a user without an active VIP that the download needs one, then offers the VIP sheet.
 */
object DownloadTipHelper {
    fun showTip(context: Context?, fragmentManager: FragmentManager) {
        context?.let { c ->
            MessageToast.showMessage(c, c.getString(R.string.download_vip_past_download_text))
        }
        PayHelper.showBuyVipDialog(context, fragmentManager)
    }
}
