/*
 * Reacts to connectivity broadcasts while a networked item is playing or stopped. onReceive
 * ignores the event when the current item's play URL does not start with http. Otherwise it waits
 * 600 ms and then runs handleNetworkChange on the main thread, which reads the player state again.
 * On a mobile-only connection, playback may be paused and the Wi-Fi tips screen shown, depending
 * on stored settings. With no network at all, it pauses with a toast only when the position has
 * reached the duration.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.resetPlayClickIfNotToday
import app.playerapi.PlayerController
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.playerconfig.PlayerHolder
import app.prefs.SharedPrefs
import java.util.concurrent.TimeUnit

/**
 * 网络状态变化监听广播。
 */
class NetworkStateChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val playerController = PlayerHolder.getInstance().getController()
        // Nothing happens when there is no controller or the player is neither playing nor
        // stopped, for example when paused.
        if (playerController != null && (playerController.isPlaying || playerController.isStopped)) {
            // A null item or a null playUrl does not return here, so the delayed check still runs.
            val item = playerController.currentItem
            // 播放地址不是网络地址时不处理
            if (item != null && item.playUrl != null &&
                !item.playUrl.startsWith("http") && !item.playUrl.startsWith("https")
            ) {
                return
            }
            // Defers the check by 600 ms and moves it to the main thread, where the player is
            // called.
            Observable.just(Any())
                .delay(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { o ->
                    handleNetworkChange(playerController, context, o)
                }
        }
    }

    private fun handleNetworkChange(
        playerController: PlayerController,
        context: Context,
        o: Any
    ) {
        // The state is checked again because the player may have changed during the delay.
        if (playerController.isPlaying || playerController.isStopped) {
            val position = playerController.currentPosition
            val duration = playerController.duration
            val mobileNetworkInfo: NetworkInfo? =
                NetworkUtils.getNetworkInfoByType(context, ConnectivityManager.TYPE_MOBILE)
            // True only for an available, connected mobile network while Wi-Fi is not connected.
            val network = !NetworkUtils.isWifiConnected(context) &&
                    mobileNetworkInfo != null && mobileNetworkInfo.isAvailable &&
                    mobileNetworkInfo.isConnected

            if (network) {
                val save = SharedPrefs
                val setting_play_net_notice = save.getBoolean2(
                    "app_elder_settings", "setting_play_net_notice", true
                )
                val setting_play_notice_cur_or_allow_today = save.getBoolean2(
                    "app_elder_settings",
                    "setting_play_notice_cur_or_allow_today",
                    false
                )
                val setting_play_unlimited_of_today_time = save.getLong2(
                    "app_elder_settings",
                    "setting_play_click_allow_today_time",
                    -1L
                )
                // Called with the stored allow-today timestamp, which is -1 when it was never set,
                // before the decision below.
                resetPlayClickIfNotToday(setting_play_unlimited_of_today_time)
                // Pauses and opens WIfITipsActivity only when the notice setting is on (default
                // true) and the allow flag is off (default false). With the defaults, switching to
                // mobile data pauses playback.
                if (setting_play_net_notice) {
                    if (!setting_play_notice_cur_or_allow_today) {
                        playerController.pause()
                        WIfITipsActivity.launch(MainApplication.getApplication())
                    }
                }
            } else {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // Pauses only when position has reached duration, for example 180000 of 180000
                    // ms; playback in the middle of a track goes on with no network.
                    if (position >= duration) {
                        MessageToast.showMessage(
                            MainApplication.getApplication(),
                            "当前无网络,无法播放"
                        )
                        playerController.pause()
                    }
                }
            }
        }
    }


    companion object {
        /**
         * 创建监听网络状态变化广播的 IntentFilter。
         */
        fun createIntentFilter(): IntentFilter {
            // The legacy connectivity broadcast that onReceive above is written for.
            return IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        }
    }
}
