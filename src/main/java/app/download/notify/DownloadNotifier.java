/*
 * Posts and updates download notifications through the platform NotificationManager. The
 * constructor gets the manager and, on API 26 and up, creates a silent low-importance channel that
 * the Builder is bound to. update chooses icon and text from the notification id, attaches a tap
 * intent that DownloadManager2's notification handler fills in, and posts. Completion and failure
 * cancel the in-progress notification before posting under their own ids, and cancel removes only
 * the in-progress one. getInstance hands out a lazily created shared instance.
 */
package app.download.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.RequiresApi;

import java.text.DecimalFormat;

import download.DownloadManager2;
import download.NotificationStrings;

/**
 * One Builder is reused for all updates, so a setting not reapplied carries over.
 */
@SuppressWarnings("deprecation")
public class DownloadNotifier
{
    private NotificationManager notificationManager;
    private Builder builder;
    /**
     * The three ids also select the state in update: the id passed there decides icon and text,
     * and each id is its own notification.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 10001;// 下载的notification的id
    public static final int DOWNLOAD_COMPLETE = 10002;
    public static final int DOWNLOAD_FAILED = 10003;
    private Notification notification;
    /**
     * The same id creates the channel and binds the Builder to it, so on API 26 and up posts land
     * on the channel made here.
     */
    private String channelId = "1";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DownloadNotifier instance;

    public DownloadNotifier()
    {
        Context appContext = base.AppContext.getApplication();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Download service notification", NotificationManager.IMPORTANCE_LOW);
            // A null sound keeps the frequent progress posts on this channel silent.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Builder(appContext, channelId);
        }
        else
        {
            // Below API 26 there are no channels, so the Builder is created without one.
            builder = new Builder(appContext);
        }
    }

    /**
     * 字节转成M显示有位小数
     * @param size 字节大小
     * @return 字符大小
     */
    private String formatSize(final long size)
    {
        // Rounds up to whole kilobytes, with any leftover byte counting as one more KB: 1536 bytes
        // gives 1 + 1 = 2 KB, and 5242880 bytes gives exactly 5120 KB.
        long m = (size / 1024) + ((size % 1024) == 0 ? 0 : 1);
        if (m == 0)
        {
            return "0M";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // KB to MB with two decimals: 5120 KB prints as 5.00M, while 2 KB still prints as 0.00M;
        // only a size that rounds to zero KB gives 0M.
        return df.format((m / 1024f)) + "M";
    }

    public static DownloadNotifier getInstance()
    {

        if (instance == null)
        {
            // The second null check inside the lock stops two racing callers from each creating an
            // instance.
            synchronized (DownloadNotifier.class)
            {
                if (instance == null)
                {
                    instance = new DownloadNotifier();
                }
            }
        }
        return instance;
    }

    public void cancel()
    {
        if (notificationManager != null)
        {
            // Only the in-progress id is cancelled; completion and failure notifications posted
            // under their own ids stay.
            notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
        }
    }

    /**
     * update download progress
     * @param context context
     * @param notificationId notification id
     * @param requestCode request code of the pending intent
     * @param title notification title
     * @param downloadedSize downloaded size(byte)
     * @param totalSize total size(byte)
     * @param status status text, not shown
     * @param progress 0-100
     */
    @SuppressLint("StringFormatMatches")
    @RequiresApi(api = 14)
    public void update(Context context, int notificationId, int requestCode, String title, long downloadedSize, long totalSize, String status, int progress)
    {
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent is built before the branches, so every state gets a tap target filled in by
        // the handler for this id.
        downloadManager.getNotificationHandler().prepareIntent(context, notificationId, intent);
        // An id other than the three constants skips all branches, so the icon and text from the
        // previous update are posted again.
        if (notificationId == DOWNLOAD_NOTIFICATION_ID)
        {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setContentText(context.getResources().getString(NotificationStrings.downloadProgress, formatSize(downloadedSize), formatSize(totalSize)));
        }
        else if (notificationId == DOWNLOAD_COMPLETE)
        {
            // Completion replaces the progress notification instead of updating it: the progress
            // id is removed and the result goes out under DOWNLOAD_COMPLETE.
            notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setContentText(context.getResources().getString(NotificationStrings.downloadComplete));
        }
        else if (notificationId == DOWNLOAD_FAILED)
        {
            notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            builder.setSmallIcon(android.R.drawable.stat_notify_error);
            builder.setContentText(context.getResources().getString(NotificationStrings.downloadFailed));
        }
        // With FLAG_UPDATE_CURRENT, a pending intent already made for the same requestCode is kept
        // and takes this intent's extras.
        PendingIntent appIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Progress is always determinate out of 100 and is applied to completion and failure posts
        // too; auto-cancel removes the notification when it is tapped.
        builder.setAutoCancel(true).setContentTitle(title).setContentIntent(appIntent).setProgress(100, progress, false);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

}
