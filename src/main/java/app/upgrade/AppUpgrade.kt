/*
 * Fetches the latest app version from the server and, if it is newer than the installed one,
 * offers an upgrade dialog whose confirm button starts an APK download through the system
 * DownloadManager. The flow runs in this order: checkUpdate, then VersionCheckObserver, then
 * showUpgradeDialog, then UpgradeClickListener, then downloadApk. In interactive mode a loading
 * dialog and result toasts are shown. In silent mode only the dialog for an available upgrade
 * appears. The ObjectRef shares the loading dialog between checkUpdate and the observer that later
 * dismisses it.
 */
package app.upgrade

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import app.elder.account2.RemoteApi
import app.util.StringUtils
import config.AppInfo
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.settings.model.AppVersion
import dalsanex.ixrovik.elder.ui.settings.upgrade.AppDownloadCompleteReceiver
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.ToastUtils
import dialog.ElderDialog2
import io.reactivex.observers.DisposableObserver
import kotlin.jvm.internal.Ref
import loading.dialog.LoadingDialog
import logging.JumpLogger

object AppUpgrade {
    /**
     * Interactive mode gives feedback on every outcome: no network, a request error, already up to
     * date, or an upgrade available.
     */
    fun checkUpdateInteractive(context: Context) {
        checkUpdate(context, true)
    }
    fun checkUpdate(context: Context, interactive: Boolean) {
        // Without a connection no request is made, and silent callers get no sign that the check
        // was skipped.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (interactive) ToastUtils.showResToast(R.string.tips_net_error)
            return
        }
        // The element stays null when not interactive, so the observer's dismiss calls do nothing
        // in that case.
        val mLoadingDlg = Ref.ObjectRef<LoadingDialog>()
        if (interactive) {
            mLoadingDlg.element = LoadingDialog.create(context)
            mLoadingDlg.element?.setMessageAndIcon("正在获取最新版本...", null)
            mLoadingDlg.element?.show()
        }

        // 获取版本信息
        RemoteApi.observeAppVersion()
            .subscribeWith(VersionCheckObserver(mLoadingDlg, interactive, context))
    }

    /**
     * The msg text becomes the dialog body. Only isForce equal to 1 removes the cancel choice, and
     * any other value keeps it.
     */
    private fun showUpgradeDialog(context: Context, msg: String, isForce: Int, downloadAddr: String) {
        val builder = ElderDialog2.Builder(context)
            .setTitleText("发现新版本")
            .setMessage(msg)
            .setRightButton("马上升级", UpgradeClickListener(context, downloadAddr))

        if (isForce != 1) { // 如果是强制升级，就不留取消按钮了
            builder.setLeftButton("取消", DismissClickListener())
        } else {
            builder.setLeftAction("", null)
        }
        val dialog = builder.build()
        dialog.show()
    }

    private fun downloadApk(context: Context, downloadAddr: String) {
        try {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(downloadAddr)
            val request = DownloadManager.Request(uri)
            //设置在什么网络情况下进行下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            // For example, an address ending in "/files/app?id=7" yields "app?id=7", then "app",
            // then "app.apk". If the address has no slash, lastIndexOf returns -1, so the whole
            // string is used.
            var fileName = downloadAddr.substring(downloadAddr.lastIndexOf("/") + 1)
            if (fileName.contains("?")) {
                // The question mark is escaped because split treats its argument as a regular
                // expression.
                fileName = fileName.split("\\?".toRegex()).toTypedArray()[0]
            }
            if (!fileName.endsWith(".apk")) {
                fileName += ".apk"
            }
            request.setTitle(fileName)
            request.setAllowedOverRoaming(false)
            // The same fileName is used as the notification title, as the file name in the app's
            // external Downloads directory, and in the registration with
            // AppDownloadCompleteReceiver.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
            //设置Notification的显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            //进行下载
            val downloadId = downloadManager.enqueue(request)
            //添加id
            AppDownloadCompleteReceiver.register(downloadId, fileName)
            JumpLogger.log("AppUpgradeUtils", "downloading $uri fileName=$fileName")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.download_notification_failed)
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // // inner class
    // ///////////////////////////////////////////////////////////////////
    internal class DismissClickListener : ElderDialog2.ClickListener {
        /**
         * Used as the cancel button, so cancelling only closes the dialog and starts no download.
         */
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }

    private class UpgradeClickListener(private val context: Context, private val url: String) : ElderDialog2.ClickListener {
        /**
         * Holds the context and download address so that a download can start after the user
         * confirms.
         */
        override fun onClick2(dialog: Dialog?) {
            // The dialog is closed before the download is queued, so it closes even if downloadApk
            // fails.
            dialog?.dismiss()
            downloadApk(context, url)
        }
    }

    private class VersionCheckObserver(private val loadingRef: Ref.ObjectRef<LoadingDialog>, private val interactive:Boolean, private val context: Context) : DisposableObserver<DataResult<AppVersion>>() {
        override fun onError(e: Throwable) {
            loadingRef.element?.dismiss()
            if (interactive) ToastUtils.showResToast(R.string.tips_net_error)
        }
        override fun onNext(result: DataResult<AppVersion>) {
            loadingRef.element?.dismiss()
            val versionBeans = result.data
            // Only status 0 with non-null data is treated as a valid answer. Interactive callers
            // are told they are up to date for any other response.
            if (result.status == 0 && null != versionBeans) {
                // An upgrade needs a strictly greater version and non-empty text and URL. For
                // example, server 12 against installed 11 shows the dialog, while 11 against 11
                // falls through to the toast.
                if (versionBeans.intVersion > AppInfo.getVersionCode() && !StringUtils.isEmpty(versionBeans.functional) && !StringUtils.isEmpty(versionBeans.downUrl)) {
                    showUpgradeDialog(context, versionBeans.functional!!, versionBeans.forceUpdate, versionBeans.downUrl!!)
                } else if (interactive) {
                    ToastUtils.showResToast(R.string.tips_version_is_new)
                }
            } else if (interactive) {
                ToastUtils.showResToast(R.string.tips_version_is_new)
            }
        }
        /**
         * All the work happens in onNext, so completion needs no action.
         */
        override fun onComplete() { }
    }
}
