/*
 * Holds the download-state broadcast action and two functions returning DownloadNotifier's
 * downloading and completed notification ids.
 */
package download

import app.download.notify.DownloadNotifier

object DownloadConstants {
    /** 下载记录的状态变化时发出的广播 */
    const val ACTION_DOWNLOAD_STATE = "dalsanex.ixrovik.elder.action.download.state"
}

/** 下载中通知的 id，DownloadCallback.onActionReceived 据此设置通知的 action */
fun downloadingAction(): Int = DownloadNotifier.DOWNLOAD_NOTIFICATION_ID

/** 下载完成通知的 id */
fun downloadedAction(): Int = DownloadNotifier.DOWNLOAD_COMPLETE
