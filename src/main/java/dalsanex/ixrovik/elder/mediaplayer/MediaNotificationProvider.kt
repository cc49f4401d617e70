/*
 * Supplies the playback notification's buttons and intents. Every button is a media-button
 * PendingIntent built by MediaButtonReceiver, so taps arrive as media button events rather than
 * calls into this class. The middle button switches between play and pause depending on whether
 * the player controller reports that it is playing. The content intent and color are left to the
 * interface defaults.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.app.PendingIntent
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import dalsanex.ixrovik.elder.R
import app.media.notification.NotificationProvider
import app.playerconfig.PlayerHolder

class MediaNotificationProvider : NotificationProvider {

    companion object {
        private val keyCodesByBrand = mapOf(
            "huawei" to listOf(21, 22),
            "meitu" to
                    listOf(
                        19,
                        23,
                        25
                    )
        )
    }

    override fun getContentIntent(context: Context): PendingIntent? {
        // Delegates to the NotificationProvider default, so the click behaviour is whatever the
        // interface provides.
        return super.getContentIntent(context)
    }

    override fun getColor(context: Context): Int? {
        return super.getColor(context)
    }

    override fun getActions(context: Context): Array<NotificationCompat.Action> {
        // A missing controller counts as not playing, so the play button is shown.
        val playing = PlayerHolder.getInstance().controller?.isPlaying == true
        //播放
        var playImg = R.drawable.icon_play_widget_nor
        var playTxt = "播放"
        var playActionCode = PlaybackStateCompat.ACTION_PLAY
        // While playing, the same slot shows pause and sends ACTION_PAUSE instead of ACTION_PLAY.
        if (playing) {
            //暂停
            playImg = R.drawable.icon_stop_widget_nor
            playTxt = "暂停"
            playActionCode = PlaybackStateCompat.ACTION_PAUSE
        }
        // The list order fixes the indices: 0 rewind, 1 previous, 2 play/pause, 3 next, 4 fast
        // forward. Reordering it changes what the compact view shows.
        val actions = listOf(
            //快退
            NotificationCompat.Action(
                R.drawable.icon_back15_widget_nor, "快退",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_REWIND
                )
            ),
            //上一集
            NotificationCompat.Action(
                R.drawable.icon_prev_widget_nor, "上一集",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
            ),
            NotificationCompat.Action(
                playImg, playTxt,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    playActionCode
                )
            ),
            //下一集
            NotificationCompat.Action(
                R.drawable.icon_next_widget_nor, "下一集",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                )
            ),
            //快进
            NotificationCompat.Action(
                R.drawable.icon_advance15_widget_nor, "快进",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_FAST_FORWARD
                )
            )
        )
        return actions.toTypedArray()
    }

    override fun getCompactActionIndices(): IntArray {
        // These indices pick previous, play/pause and next for the collapsed notification. They
        // must stay within the five actions built above.
        return intArrayOf(1, 2, 3)
    }

    override fun getCancelIntent(context: Context): PendingIntent? {
        // Dismissing the notification sends a media-button ACTION_STOP.
        return MediaButtonReceiver.buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_STOP
        )
    }

}
