/*
 * Publishes the player's progress once a second while it has active observers, using a main-looper
 * Handler and a Runnable that reschedules itself. onActive pushes one value at once and starts the
 * loop, and onInactive removes the pending post.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import dalsanex.ixrovik.elder.model.PlayProgress
import dalsanex.ixrovik.elder.model.PlayProgressKt.obtainPlayProgress
import app.playerconfig.PlayerHolder

/**
 * 定时刷新的播放进度 LiveData。
 * 仅在有观察者时启动定时器（每秒刷新一次），无观察者时自动停止。
 */
class PlayProgressLiveData : LiveData<PlayProgress>() {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val runnable: Runnable by lazy {
        Runnable {
            // Ends the loop if observers left between posts, as a second guard beside onInactive.
            if (!hasActiveObservers()) return@Runnable

            val playerController = PlayerHolder.getInstance().getController()
            value = obtainPlayProgress(playerController)
            scheduleNextUpdate()
        }
    }

    override fun onActive() {
        // 立即推送一次当前进度，然后启动定时器
        value = obtainPlayProgress(PlayerHolder.getInstance().getController())
        scheduleNextUpdate()
    }

    override fun onInactive() {
        cancelUpdates()
    }

    private fun scheduleNextUpdate() {
        // Removing first keeps at most one pending post, so repeated scheduling never doubles the
        // rate.
        mainHandler.removeCallbacks(runnable)
        mainHandler.postDelayed(runnable, REFRESH_INTERVAL_MS)
    }

    private fun cancelUpdates() {
        mainHandler.removeCallbacks(runnable)
    }

    companion object {
        private const val REFRESH_INTERVAL_MS = 1000L

        private val sInstance: PlayProgressLiveData by lazy { PlayProgressLiveData() }

        /**
         * 获取单例 LiveData 实例。
         */
        @MainThread
        fun getInstance(): PlayProgressLiveData {
            // The lazy singleton is shared by all callers. Setting value needs the main thread,
            // which is where the Handler posts.
            return sInstance
        }
    }
}
