/*
 * Feeds the home screen's nav-bar mini player and tab dots. PlayerHolder reports controller ready
 * or released through playerCallback. On ready, the media-session callback is registered so that
 * later metadata and playback-state changes rebuild NavPlayData through updateNavPlayState.
 * registerPlayerCallback starts listening for an activity, and detachActivity drops the session
 * callback and rebinds the player. togglePlay and checkCanPlay guard against an empty queue, and
 * togglePlay sends content that needs payment to the pay dialog instead of playing it.
 */
package dalsanex.ixrovik.elder.ui.home

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.mediaplayer.PlayProgressLiveData
import dalsanex.ixrovik.elder.mediaplayer.PlayQueueHelp
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.home.data.NavDotData
import dalsanex.ixrovik.elder.ui.home.data.NavPlayData
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.PayHelper
import dalsanex.ixrovik.elder.utils.needPay
import dalsanex.ixrovik.elder.view.nav.NavPlayStatus
import dalsanex.ixrovik.elder.view.nav.NavTabType
import ixrovik.dalsanex.mediasupport.MediaSessionManager
import app.playerconfig.PlayerHolder
import app.playerapi.PlayerController

class HomeViewModel: ViewModel() {
    private val navPlayLiveData = MutableLiveData<NavPlayData?>()
    private val navDotLiveData = MutableLiveData<NavDotData>()

    val navPlayLiveDataView: LiveData<NavPlayData?> = navPlayLiveData
    val playProgressLiveData: PlayProgressLiveData = PlayProgressLiveData.getInstance()
    /**
     * This exposes PlayQueueHelp's title directly. buildNavPlayData posts null to it once playback
     * is preparing or playing.
     */
    val playQueueTitle: LiveData<String?> = PlayQueueHelp.parentNameData
    val navDotLiveDataView: LiveData<NavDotData> = navDotLiveData

    /**
     * 播放回调
     */
    private val mediaSessionCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        // Session updates rebuild with needProgress false, so playProgress is -1 on these updates.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            updateNavPlayState()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            updateNavPlayState()
        }
    }

    /**
     * 播放回调
     */
    private val playerCallback = object : PlayerHolder.PlayerListener {
        override fun onControllerReleased() {
            navPlayLiveData.value = null
        }

        override fun onControllerReady(controller: PlayerController) {
            // Unregistering first keeps the callback from being registered twice when the
            // controller becomes ready again.
            MediaSessionManager.mediaSession?.controller?.run {
                unregisterCallback(mediaSessionCallback)
                registerCallback(mediaSessionCallback)
            }
            // Only the ready event computes real progress here.
            navPlayLiveData.value = buildNavPlayData(controller, true)
        }
    }

    /**
     * Returns null when nothing is queued, which clears the nav player. Progress is per mille,
     * e.g. position 30000 of duration 120000 gives 250. It is 0 when the duration is not
     * positive and -1 when needProgress is false.
     */
    private fun buildNavPlayData(
        controller: PlayerController,
        needProgress: Boolean,
    ): NavPlayData? {
        if (controller.currentItem == null) {
            return null
        }

        val cover = (controller.currentItem?.data as? ResourceChapterItem)?.cover
        // The order decides overlapping flags: the first true flag wins. isStopped maps to Pause,
        // and only the fallback gives Stop.
        val playStatus = when {
            controller.isPlaying -> NavPlayStatus.Playing
            controller.isStopped -> NavPlayStatus.Pause
            controller.isPreparing -> NavPlayStatus.Loading
            else -> NavPlayStatus.Stop
        }

        val progress = if (needProgress) {
            val duration = controller.duration
            if (duration > 0) {
                val position = controller.currentPosition
                ((position.toFloat() / duration) * 1000).toInt()
            } else 0
        } else -1

        if (controller.isPreparing || controller.isPlaying) {
            PlayQueueHelp.parentNameData.postValue(null)
        }
        return NavPlayData(progress, cover, playStatus)
    }

    private fun bindPlayer(activity: HomeActivity) {
        val controller = PlayerHolder.getInstance().getController()
        // isBind is true unless the controller is playing. A missing controller counts as not
        // playing, which gives true.
        val isBind = !(controller?.isPlaying ?: false)
        PlayerHolder.getInstance().bind(activity, playerCallback, isBind)
    }

    private fun updateNavPlayState() {
        try {
            // A null controller sets null and clears the nav player. An exception thrown while
            // building is swallowed, which leaves the previous value in place.
            navPlayLiveData.value = PlayerHolder.getInstance().getController()?.run {
                buildNavPlayData(this, false)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    fun registerPlayerCallback(activity: HomeActivity) {
        PlayerHolder.getInstance().addListener(activity, playerCallback)
    }

    fun detachActivity(activity: HomeActivity) {
        MediaSessionManager.mediaSession?.controller?.unregisterCallback(mediaSessionCallback)
        bindPlayer(activity)
    }

    fun checkCanPlay(needToast: Boolean): Boolean {
        val controller = PlayerHolder.getInstance().getController()
        // Returns true with no toast when there is no controller or an item is queued. The toast
        // appears only when a controller exists but has no current item.
        if (controller == null || controller.currentItem != null) return true
        MessageToast.showMessage(MainApplication.application, "当前没有要播放章节")
        return false
    }

    fun togglePlay(shouldBePlay: Boolean) {
        // Without a controller this returns silently, with no toast.
        val controller = PlayerHolder.getInstance().getController() ?: return
        if (controller.currentItem == null) {
            MessageToast.showMessage(MainApplication.application, "当前没有要播放章节")
            return
        }
        // The pay check applies only when starting playback; pausing skips it and goes straight to
        // changePlayState.
        if (shouldBePlay) {
            if (controller.needPay()) {
                PayHelper.showPayDialog(controller)
                return
            }
        }
        controller.changePlayState(if (shouldBePlay) 1 else 2)
    }

    fun setNavDot(type: NavTabType, isShow: Boolean) {
        navDotLiveData.value = NavDotData(type, isShow)
    }

    override fun onCleared() {
    }
}
