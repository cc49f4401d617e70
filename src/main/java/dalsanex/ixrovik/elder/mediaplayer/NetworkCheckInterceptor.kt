/*
 * Checks network conditions before a remote URL plays. Local paths and empty URLs pass straight to
 * success. With no network and the free time used up, playback is refused. On a cellular
 * connection without Wi-Fi, stored settings decide between three outcomes: pausing and opening a
 * tips page, showing a once-a-day reminder, or simply allowing playback. Every path that does not
 * return early reports success at the end.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.net.ConnectivityManager
import android.net.NetworkInfo
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.isToday
import dalsanex.ixrovik.elder.utils.resetPlayClickIfNotToday
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import base.AppContext
import app.playerconfig.PlayerHolder
import app.playerapi.Interceptor2
import app.playerapi.PlayCallback
import app.prefs.SharedPrefs
import app.util.StringUtils
import java.util.Calendar

class NetworkCheckInterceptor: Interceptor2 {
    override fun <T : Any?> intercept(musicItem: MusicItem<T>, callback: PlayCallback) {
        val playUrl = musicItem.playUrl
        // Only URLs that begin with http reach the checks below, so downloaded file paths are
        // never blocked here.
        if (StringUtils.isNotEmpty(playUrl) && (playUrl.startsWith("http") ||
                    playUrl.startsWith("https"))
        ) {
            val playerController = PlayerHolder.getInstance().controller
            // With no controller, both values are 0, so 0 >= 0 holds and any offline state is
            // treated as having no free time left.
            val usedFreeTime = playerController?.usedFreeTime ?: 0L
            val freeTimeLimit = playerController?.freeTimeLimit ?: 0L

            val networkInfoMobile: NetworkInfo? =
                NetworkUtils.getNetworkInfoByType(AppContext.provide(), ConnectivityManager.TYPE_MOBILE)
            // Both conditions must hold. For example, offline with 30 of 60 units used goes on to
            // the Wi-Fi branch, where a disconnected mobile network leads to success.
            if (!NetworkUtils.isNetworkAvailable(MainApplication.application) &&
                usedFreeTime >= freeTimeLimit
            ) {
                MessageToast.showMessage(
                    MainApplication.application,
                    "当前无网络,无法播放"
                )
                callback.onError(-5, "当前无网络,无法播放")
                return
            } else if (!NetworkUtils.isWifiConnected(AppContext.provide())
            ) {
                // The prompt logic runs only when a mobile network is both connected and
                // available.
                if (networkInfoMobile != null && networkInfoMobile.isConnected
                    && networkInfoMobile.isAvailable
                ) {
                    // 检测每天播放授权点击操作
                    val playClickTime = SharedPrefs.getLong2(
                        "app_elder_settings",
                        "setting_play_click_allow_today_time",
                        -1L
                    )
                    // The stored click time is passed to resetPlayClickIfNotToday before the other
                    // flags are read.
                    resetPlayClickIfNotToday(playClickTime)

                    // 判断是否弹出网络提示
                    val isPlayNetNotice = SharedPrefs.getBoolean2(
                        "app_elder_settings",
                        "setting_play_net_notice",
                        true
                    )
                    val isShowNoticeToday = isToday(
                        SharedPrefs.getLong2(
                            "app_elder_settings",
                            "setting_play_notice_show_time",
                            -1L
                        )
                    )
                    val isCurOrAllPlayAllow = SharedPrefs.getBoolean2(
                        "app_elder_settings",
                        "setting_play_notice_cur_or_all_allow",
                        false
                    )

                    // 是否可以待授权变量,失败则弹出提示
                    val mIsCurAllowing = SharedPrefs.getBoolean2(
                        "app_elder_settings",
                        "setting_play_notice_cur_or_allow_today",
                        false
                    )
                    // With the notice enabled and neither the general allowance nor today's
                    // allowance set, playback is paused and the tips activity is opened. The
                    // method then returns without calling the callback.
                    if (isPlayNetNotice) {
                        if (!isCurOrAllPlayAllow) {
                            if (!mIsCurAllowing) {
                                // 如果有正在播放；停止播放；
                                if (playerController != null && playerController.isPlaying) {
                                    playerController.pause()
                                }
                                // 启动一个页面，提示用和当前是流量
                                WIfITipsActivity.launch(MainApplication.application)
                                return
                            }
                        } else if (!isShowNoticeToday) {
                            // 提示以授权当前流量许可
                            MessageToast.showMessage(
                                MainApplication.application,
                                "已允许流量播放，可在设置-播放设置页关闭"
                            )
                            // The value stored as the show time is the current day of the year,
                            // not a timestamp.
                            SharedPrefs.putLong(
                                "app_elder_settings",
                                "setting_play_notice_show_time",
                                Calendar.getInstance()[Calendar.DAY_OF_YEAR].toLong()
                            )
                        }
                    } else {
                        // 非弹窗总是允许
                        val isAlwaysPlayAllow: Boolean = mIsCurAllowing || !isPlayNetNotice
                        // This branch runs only when isPlayNetNotice is false, so the flag is true
                        // here and the reminder is shown once when it has not been shown today.
                        if (isAlwaysPlayAllow) {
                            if (!isShowNoticeToday) {
                                MessageToast.showMessage(
                                    MainApplication.application,
                                    "已允许流量播放，可在设置-播放设置页关闭"
                                )
                                SharedPrefs.putLong(
                                    "app_elder_settings",
                                    "setting_play_notice_show_time",
                                    Calendar.getInstance()[Calendar.DAY_OF_YEAR].toLong()
                                )
                            }
                        }
                    }
                }
            }
        }
        // Reached by every path that did not return early, including the cellular paths that only
        // showed a toast.
        callback.onSuccess(musicItem)
    }
}
