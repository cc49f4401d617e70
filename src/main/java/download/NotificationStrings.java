/*
 * Maps the download notification's progress, complete and failed texts to their string resource
 * ids as static constants.
 */
package download;

import dalsanex.ixrovik.elder.R;

/**
 * DownloadNotifier 的通知文字。
 */
public class NotificationStrings {
    public static final int downloadProgress = R.string.download_notification_progress;
    public static final int downloadComplete = R.string.download_notification_complete;
    public static final int downloadFailed = R.string.download_notification_failed;
}
