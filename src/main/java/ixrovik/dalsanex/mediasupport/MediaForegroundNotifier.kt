/*
 * Keeps a service's foreground media notification in step with the shared session in
 * MediaSessionManager. setUp creates a silent low-importance channel on API 26+ and wraps a
 * PlaybackPoller in a MediaControllerCallback; reattachCallbacks registers that callback on the
 * session controller and posts a notification right away. Each onPlaybackUpdate call debounces
 * through a main-thread handler, which rebuilds and re-posts the notification 300 ms later. The
 * stopped flag is shared state: stop(true) sets it, and each rebuild clears it.
 */
package ixrovik.dalsanex.mediasupport

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import app.media.notification.MediaNotificationHelper
import app.media.notification.NotificationProvider
import app.media.notification.PlaybackPoller
import ixrovik.dalsanex.mediasupport.notification.MediaControllerCallback

class MediaForegroundNotifier(private val service: Service) {

    /**
     * API levels at which a device of the matching brand gets only metadata, not the media style,
     * in buildNotification; the next list works the same way.
     */
    private val meituSdkLevels = listOf(19, 23, 25)
    private val huaweiSdkLevels = listOf(21, 22)
    /**
     * While true, an update schedules a rebuild only if the session reports STATE_PLAYING.
     */
    private var stopped = false
    private var callback: MediaControllerCallback? = null

    private val handler = Handler(Looper.getMainLooper())

    private val notificationCallback = object : PlaybackPoller {
        override fun onPlaybackUpdate() {
            handler.removeCallbacks(updateRunnable)
            // A missing session, controller or state counts as not playing.
            val isPlaying = MediaSessionManager.mediaSession?.controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
            if (!stopped || isPlaying) {
                // The pending rebuild is cancelled first, so a burst of updates yields one
                // rebuild; for example, updates at 0, 100 and 250 ms rebuild once, at about 550
                // ms.
                handler.postDelayed(updateRunnable, 300)
            }
        }
    }

    /**
     * Read only when onPlaybackUpdate runs, after construction, although declared after the
     * callback that uses it.
     */
    private val updateRunnable = Runnable {
        startForegroundNotification()
    }

    companion object {
        fun registerProvider(provider: NotificationProvider) {
            MediaNotificationHelper.setProvider(provider)
        }
    }

    private fun startForegroundNotification() {
        // Cleared so later updates keep rescheduling once the service is in the foreground again.
        stopped = false
        val notification = buildNotification()
        // A fixed id, so each call updates the same notification instead of adding another.
        service.startForeground(168, notification)
    }

    private fun buildNotification(): Notification {
        // The channel id must match the one created in setUp.
        val builder = NotificationCompat.Builder(service, "ixrovik.elder.player.notification.id")
            .setAutoCancel(true)
            .setOngoing(false)

        // The brand compare ignores case; any other device tries the media style.
        if ("huawei".equals(Build.BRAND, ignoreCase = true) && Build.VERSION.SDK_INT in huaweiSdkLevels
            || "meitu".equals(Build.BRAND, ignoreCase = true) && Build.VERSION.SDK_INT in meituSdkLevels
        ) {
            MediaNotificationHelper.applyMetadata(service, builder, MediaSessionManager.mediaSession)
        } else if (MediaNotificationHelper.applyMediaStyle(service, builder, MediaSessionManager.mediaSession)) {
            try {
                // Runs only when applyMediaStyle returns true, before the new notification is
                // built; any Throwable here is swallowed.
                service.stopForeground(true)
            } catch (ignored: Throwable) {
            }
        }

        return builder.build().apply {
            // This replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
            flags = Notification.FLAG_AUTO_CANCEL
        }
    }

    fun setUp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("ixrovik.elder.player.notification.id", "播放器控制栏", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            (service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(channel)
        }

        // Until this runs, callback is null, so the two methods below leave the controller
        // untouched.
        callback = MediaControllerCallback(notificationCallback)
    }

    fun reattachCallbacks() {
        MediaSessionManager.mediaSession?.controller?.let { controller ->
            callback?.let { callback ->
                controller.unregisterCallback(callback)
                // Unregistering first keeps repeated calls from registering the callback twice.
                controller.registerCallback(callback)
            }
        }
        // Runs even when there is no session or callback.
        startForegroundNotification()
    }

    fun unregisterCallbacks() {
        try {
            MediaSessionManager.mediaSession?.controller?.let { controller ->
                callback?.let {
                    controller.unregisterCallback(it)
                }
            }
            // Skipped if unregistering threw; all exceptions end here.
            stop(isComplete = true)
        } catch (e: Exception) {
            // Ignore
        }
    }

    fun stop(isComplete: Boolean) {
        // With isComplete true, the notification is also removed, and updates stop rescheduling
        // unless the session is playing.
        stopped = isComplete
        handler.removeCallbacks(updateRunnable)
        service.stopForeground(isComplete)
    }
}
