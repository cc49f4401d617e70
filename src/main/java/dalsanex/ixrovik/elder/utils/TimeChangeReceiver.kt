/*
 * Forwards system clock-change broadcasts to ServerTimeManager and ignores every other action.
 */
package dalsanex.ixrovik.elder.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TimeChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_TIME_CHANGED -> ServerTimeManager.onSystemTimeChanged()
        }
    }
}
