/*
 * Drives a small play control inside a given layout: a round cover, a circular progress bar, a
 * play/stop button and a loading spinner. The status passed to setPlayStatus decides which views
 * show and whether the cover spins. The click handlers read that same status to decide what they
 * report to the optional callbacks. Cover rotation only works after createCoverAnimator has been
 * called; until then, starting and stopping it does nothing.
 */
package nav.controller

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.view.CircleProgressBar
import dalsanex.ixrovik.elder.view.nav.NavPlayStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class NavPlayController(
    private val playControllerLayout: ViewGroup
) {

    //播放封面图
    private val coverImage: ImageView = playControllerLayout.findViewById(R.id.nav_play_cover)
    //播放进度条
    private val circleProgress: CircleProgressBar = playControllerLayout.findViewById(R.id.nav_progress_bar)
    //播放按钮区域
    private val playButton: ImageView = playControllerLayout.findViewById(R.id.nav_play_btn)
    //加载动画区域
    private val loadingView: ProgressBar = playControllerLayout.findViewById(R.id.nav_play_loading)
    //封面旋转动画
    private var coverAnimator: ObjectAnimator? = null

    //当前播放状态
    private var playStatus: NavPlayStatus = NavPlayStatus.Stop

    //播放点击事件
    private var onPlayClickListener: ((Boolean) -> Unit)? = null
    fun setOnPlayClickListener(listener: ((Boolean) -> Unit)?) {
        this.onPlayClickListener = listener
    }

    //播放长按事件
    private var onPlayLongClickListener: ((Boolean) -> Boolean)? = null
    fun setOnPlayLongClickListener(listener: ((Boolean) -> Boolean)?) {
        this.onPlayLongClickListener = listener
    }

    /**
     * Starts in Stop with zero progress before any listener is wired.
     */
    init {
        resetToStop()
        playButton.setOnClickListener {
            handlePlayClick(it)
        }
        playButton.setOnLongClickListener {
            handlePlayLongClick(it)
        }
    }

    private fun handlePlayClick(v: View) {
        val status = playStatus
        if (status == NavPlayStatus.Loading) {
            return
        }
        // Passes true when not Playing (Stop, Pause or another status), asking to start, and false
        // while Playing; clicks during Loading are dropped.
        onPlayClickListener?.invoke(status != NavPlayStatus.Playing)
    }

    private fun handlePlayLongClick(v: View): Boolean {
        val status = playStatus
        if (status == NavPlayStatus.Loading) {
            return true
        }
        // Without a long-click listener the press is still reported as consumed; during Loading it
        // is consumed without calling the listener.
        var handle = true
        onPlayLongClickListener?.let {
            val playing = status == NavPlayStatus.Playing
            handle = it.invoke(!playing)
        }
        return handle
    }

    /**
     * 回到默认播放状态
     */
    private fun resetToStop() {
        setPlayStatus(NavPlayStatus.Stop)
        circleProgress.setProgress(0)
    }

    /**
     * 开启封面旋转动画
     */
    private fun startCoverRotation() {
        // Does nothing until createCoverAnimator has built the animator; a running animator is not
        // restarted.
        coverAnimator?.let {
            if (!it.isRunning) {
                it.start()
            }
        }
    }

    /**
     * 停止封面旋转动画
     */
    private fun stopCoverRotation() {
        coverAnimator?.let {
            if (it.isRunning) {
                // Cancel leaves the cover at its current angle; the next start begins again from 0
                // degrees.
                it.cancel()
            }
        }
    }

    /**
     * 创建旋转动画
     */
    fun createCoverAnimator() {
        // Only the first call builds the animator; later calls keep it, even after
        // cancelCoverAnimator.
        if (coverAnimator == null) {
            //旋转一圈24s
            val duration = 240L * 100L
            coverAnimator = ObjectAnimator.ofFloat(
                coverImage,
                "rotation",
                0.0f,
                360.0f
            ).apply {
                this.duration = duration
                // -1 repeats without end, so the rotation stops only through cancel.
                this.repeatCount = -1
                this.interpolator = LinearInterpolator()
            }
        }
    }

    /**
     * 取消封面动画
     */
    fun cancelCoverAnimator() {
        coverAnimator?.cancel()
    }

    /**
     * 设置播放封面图（加载本地图片）
     * @param coverResId 图片资源ID
     */
    fun setCoverImageResource(coverResId: Int) {
        // Ids of zero or below are ignored and the current image stays.
        if (coverResId > 0) {
            coverImage.setImageResource(coverResId)
        }
    }

    /**
     * 设置播放封面图（加载网络图片）
     * @param coverUrl 图片路径
     */
    fun setCoverImageUrl(coverUrl: String?) {
        // A null or empty url shows the default image at once; otherwise Glide shows that image
        // while loading and on failure, and crops the loaded one to a circle.
        if (coverUrl.isNullOrEmpty()) {
            coverImage.setImageResource(R.drawable.pic_default_tab)
            return
        }
        Glide.with(coverImage.context)
            .load(coverUrl)
            .placeholder(R.drawable.pic_default_tab)
            .error(R.drawable.pic_default_tab)
            .apply(RequestOptions().circleCrop())
            .into(coverImage)
    }

    /**
     * 设置播放进度
     * @param progress 播放进度，取值范围[0，1000]
     */
    fun setProgress(progress: Int) {
        // Out-of-range values are ignored rather than clamped, so 1200 leaves the previous
        // progress on screen.
        if (progress in 0..1000) {
            circleProgress.setProgress(progress)
        }
    }

    /**
     * 设置播放状态
     */
    fun setPlayStatus(status: NavPlayStatus) {
        when (status) {
            NavPlayStatus.Stop, NavPlayStatus.Pause -> {
                playButton.visibility = View.VISIBLE
                loadingView.visibility = View.INVISIBLE
                playButton.setImageResource(R.drawable.icon_play_tab)
                stopCoverRotation()
            }
            NavPlayStatus.Playing -> {
                playButton.visibility = View.VISIBLE
                loadingView.visibility = View.INVISIBLE
                playButton.setImageResource(R.drawable.icon_stop_tab)
                startCoverRotation()
            }
            NavPlayStatus.Loading -> {
                playButton.visibility = View.INVISIBLE
                loadingView.visibility = View.VISIBLE
                // Loading keeps the button's last icon but hides it behind the spinner.
                stopCoverRotation()
            }
            else -> {
            }
        }
        // Recorded after the views change, and also for statuses the when ignores; the click
        // handlers read this value.
        playStatus = status
    }

    /**
     * 播放控件无障碍描述内容
     */
    fun setPlayButtonDescription(description: String?) {
        playButton.contentDescription = description
    }
}
