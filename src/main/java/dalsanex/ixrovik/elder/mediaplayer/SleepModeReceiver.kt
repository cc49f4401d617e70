/*
 * Receives the sleep alarm broadcast and pauses or stops playback when it fires. The companion
 * builds the action from the app's action prefix, plus the filter and PendingIntent used with
 * AlarmManager, so scheduling and receiving match on the same action.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import config.AppInfo
import app.playerconfig.PlayerEnv
import app.playerconfig.PlayerHolder

class SleepModeReceiver : BroadcastReceiver() {
    companion object {
        val action = AppInfo.getActionPrefix() + "sleep.mode.time"
        fun createFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction(action)
            }
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT returns a matching PendingIntent on every call,
         * which lets AlarmManager.cancel find an alarm set earlier.
         */
        fun createPendingIntent(): PendingIntent {
            val intent = Intent(action)
            return PendingIntent.getBroadcast(
                PlayerEnv.getInstance().getContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // With no controller the timer state is still cleared before returning.
        val controller = PlayerHolder.getInstance().getController() ?: return SleepModePlayHelp.cancelTimer()
        if (controller.isPlaying()) {
            controller.changePlayState(2)
        } else if (controller.isPreparing() && !controller.isStopped()) {
            controller.stop(false)
        }
        // The timer ends whatever the player was doing.
        SleepModePlayHelp.cancelTimer()
    }
}
