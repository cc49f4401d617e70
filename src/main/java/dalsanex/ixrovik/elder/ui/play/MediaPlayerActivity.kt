/*
 * Runs the audio player screen for the current chapter. It binds the views, observes LiveData from
 * MediaPlayerViewModel and forwards every click to that view model. In onCreate, bindViews reports
 * whether an enter-transition listener was attached, and observeViewModel reports whether the view
 * model has no play item yet. Playback from the intent starts at once only when there is no
 * listener and no item; otherwise EnterTransitionListener starts it when the transition ends.
 * Cover bitmaps loaded into PageBgTarget go to the view model for colour extraction, and the
 * resulting colour returns through getCoverColor to restyle the status bar and the change-entity
 * button. EventBus delivers share and pay events between onCreate and onDestroy.
 */
package dalsanex.ixrovik.elder.ui.play

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.transition.Transition
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import dalsanex.ixrovik.elder.mediaplayer.SleepModePlayHelp
import dalsanex.ixrovik.elder.mediaplayer.RadioBookPlayer
import dalsanex.ixrovik.elder.model.PlayProgress
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.model.ShareEventReceive
import dalsanex.ixrovik.elder.model.ShareState
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.play.data.PlayItemData
import dalsanex.ixrovik.elder.ui.play.data.PlayItemDownloadData
import dalsanex.ixrovik.elder.ui.play.data.PlayStatus
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.PayHelper
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.multiTransform
import dalsanex.ixrovik.elder.utils.toBitmapTransform
import dalsanex.ixrovik.elder.utils.toCoverUrl
import dalsanex.ixrovik.elder.utils.toThumbnailUrl
import dalsanex.ixrovik.elder.utils.parseBookDetail
import dalsanex.ixrovik.elder.utils.startIntent
import dalsanex.ixrovik.elder.view.CustomPlayerSeekBar
import app.elder.user.UserPrefs
import app.util.StringUtils
import chapter.ChapterHolder
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import dialog.ElderDialog
import dialog.ElderDialog2
import dialog.ShareDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import loading.dialog.LoadingDialog
import org.greenrobot.eventbus.ThreadMode
import com.bumptech.glide.request.target.BitmapImageViewTarget
import app.playerconfig.PlayerHolder

class MediaPlayerActivity : BaseActivity() {

    /**
     * Activity-scoped view model created through viewModels(); it is attached in onCreate and
     * detached in onDestroy, so it must not outlive those calls holding this activity.
     */
    val viewModel: MediaPlayerViewModel by viewModels()
    /**
     * Pixel radius for the rounded cover corners; it stays 0 until onCreate reads dimen_12.
     */
    private var cornerRadius: Int = 0

    lateinit var pageBgIV: ImageView
    /**
     * A single instance is reused for every background load, and setCoverKey is called before each
     * load, so the key it keeps belongs to the latest request.
     */
    lateinit var pageBgImageViewTarget: PageBgTarget
    lateinit var coverImageView: ImageView
    lateinit var shareIcon: LottieAnimationView
    lateinit var chapterName: TextView
    lateinit var bookName: TextView
    lateinit var progressSeekBar: CustomPlayerSeekBar
    lateinit var playPauseBtn: ImageView
    lateinit var prevBtn: ImageView
    lateinit var nextBtn: ImageView
    lateinit var loadingProgress: ProgressBar

    lateinit var changeEntityIcon: ImageView
    lateinit var changeEntityText: TextView
    lateinit var changeEntityBtn: View
    lateinit var changeEntityGroup: Group

    lateinit var collectIcon: ImageView
    lateinit var collectLayout: View
    lateinit var downloadBtnText: TextView
    lateinit var downloadIcon: LottieAnimationView
    lateinit var downloadLayout: View

    lateinit var timingIcon: ImageView
    lateinit var timingLayout: View
    lateinit var timingText: TextView
    lateinit var chapterListIcon: ImageView

    /**
     * Dismissed when an auto-play result arrives and in onDestroy; only this class can assign it.
     */
    var timer: LoadingDialog? = null
        private set
    /**
     * Keeps the last share dialog shown so that onDestroy can dismiss it if it is still attached.
     */
    private var shareDialog: ShareDialog? = null
    /**
     * Set to true only in onPause, and cleared in onResume and onStop.
     */
    private var paused: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_player)
        cornerRadius = resources.getDimensionPixelSize(R.dimen.dimen_12)
        // True only when the intent asked for a transition and the window actually had an enter
        // transition to listen to.
        val transitionRunning = bindViews()
        // Despite its name, this is true when the view model holds no play item yet, for example
        // on a fresh launch rather than after a configuration change.
        val hasValidIntent = observeViewModel()
        viewModel.attachActivity(this)
        // Starting playback here while a transition runs would duplicate the start made by
        // EnterTransitionListener; when an item already exists, the intent is not replayed.
        if (!transitionRunning && hasValidIntent) {
            playFromIntent()
        }
        // Registration is needed for the @Subscribe methods below to receive events; it is paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    /**
     * Prefers the view model's chapter and falls back to the controller's current item when its
     * data is a ResourceChapterItem. When a chapter id is found it is set as the track parameter
     * in string form; the returned id is always "DK".
     */
    override fun getTrackId(): String {
        val entity = viewModel.playItem.value?.chapterItem
            ?: PlayerHolder.getInstance().getController()?.currentItem?.data as? ResourceChapterItem
        val chapterId = entity?.chapterId
        if (chapterId != null) {
            setTrackParam(chapterId.toString())
        }
        return "DK"
    }

    /**
     * Looks up and wires every view, and returns true only when an enter-transition listener was
     * attached, which tells onCreate to defer playback.
     */
    fun bindViews(): Boolean {
        pageBgIV = findViewById(R.id.play_page_bg)
        pageBgImageViewTarget = PageBgTarget(pageBgIV)
        coverImageView = findViewById(R.id.play_cover)
        shareIcon = findViewById(R.id.share_icon)
        chapterName = findViewById(R.id.chapter_name)
        bookName = findViewById(R.id.book_name)
        progressSeekBar = findViewById(R.id.progressSeekBar)
        playPauseBtn = findViewById(R.id.play_pause_btn)
        prevBtn = findViewById(R.id.prev_btn)
        nextBtn = findViewById(R.id.next_btn)
        loadingProgress = findViewById(R.id.play_loading)

        collectIcon = findViewById(R.id.play_collect)
        collectLayout = findViewById(R.id.play_collect_layout)
        downloadBtnText = findViewById(R.id.play_download_text)
        downloadIcon = findViewById(R.id.play_download)
        downloadLayout = findViewById(R.id.play_download_layout)
        timingIcon = findViewById(R.id.play_timing)
        timingLayout = findViewById(R.id.play_timing_layout)
        timingText = findViewById(R.id.play_timing_text)
        chapterListIcon = findViewById(R.id.play_chapter_list)
        changeEntityBtn = findViewById(R.id.change_entity_btn)
        changeEntityText = findViewById(R.id.change_entity_text)
        changeEntityIcon = findViewById(R.id.change_entity_icon)
        changeEntityGroup = findViewById(R.id.change_entity_group)

        // The change-entity group is shown only while RadioBookPlayer reports radio playback; it
        // is refreshed again on every play item change.
        updateChangeEntityVisibility()

        findViewById<View>(R.id.back_btn).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.share_btn).setOnClickListener(::onClickListener)
        changeEntityBtn.setOnClickListener(::onClickListener)
        prevBtn.setOnClickListener(::onClickListener)
        nextBtn.setOnClickListener(::onClickListener)
        playPauseBtn.setOnClickListener(::onClickListener)
        collectLayout.setOnClickListener(::onClickListener)
        downloadLayout.setOnClickListener(::onClickListener)
        timingLayout.setOnClickListener(::onClickListener)
        findViewById<View>(R.id.play_chapter_list_layout).setOnClickListener(::onClickListener)
        findViewById<View>(R.id.book_name_arrow).setOnClickListener(::onClickListener)
        bookName.setOnClickListener(::onClickListener)
        coverImageView.setOnClickListener(::onClickListener)

        // Playback is deferred until the enter transition has finished
        val transitionInProgress = this@MediaPlayerActivity.intent?.getBooleanExtra("isRunTransition", false) == true
        var hasInflightTransition = false
        if (transitionInProgress) {
            val transition = window.enterTransition
            // If the window has no enter transition, no listener is added and the result stays
            // false, so onCreate falls back to starting playback at once.
            val listener = transition?.let {
                EnterTransitionListener().also { l -> it.addListener(l) }
            }
            hasInflightTransition = listener != null
        }

        // The maximum stays 0 until the first progress update sets the duration in whole seconds.
        progressSeekBar.setMaxProgress(0)
        // Progress values on this bar are in the units set by updateProgressBar, so the value
        // passed to seekTo is the truncated quotient of the duration divided by 1000.
        progressSeekBar.setProgressListener(object : CustomPlayerSeekBar.ProgressListener {
            override fun onProgressChanged(fromUser: Boolean, progress: Int, seekBarWidth: Int) {
                if (!fromUser) {
                    viewModel.seekTo(progress)
                }
            }

            override fun onProgressCommitted(pos: Int) {
            }
        })

        return hasInflightTransition
    }

    /**
     * Called either from onCreate or from the end of the enter transition; it starts the share
     * Lottie animation and then passes the current intent on.
     */
    private fun playFromIntent() {
        shareIcon.setLottieAssets("play_share").playAnimation()
        handleIntent(intent)
    }

    /**
     * Observers are bound to this activity's lifecycle. The return value is read after
     * registration and is true when no play item exists yet.
     */
    private fun observeViewModel(): Boolean {
        viewModel.playItem.observe(this) {
            bindPlayItem(it)
            updateChangeEntityVisibility()
        }
        viewModel.playProgress.observe(this) { it?.let(::updateProgressBar) }
        // Every auto-play result closes the loading dialog; only the value -1 also shows a
        // playback-failure toast.
        viewModel.getAutoPlayResult().observe(this) {
            timer?.dismiss()
            if (it == -1) {
                MessageToast.showMessage(this@MediaPlayerActivity, "播放失败")
            }
        }
        // Any next-radio result calls setChangeEntityEnabled(false), which makes the button
        // clickable again; it does not stop the icon animation.
        viewModel.getNextRadioResult().observe(this) {
            setChangeEntityEnabled(false)
        }
        // A collect made by a click plays the bounce animation, a restored collect only selects
        // the layout, and a null or uncollected state clears the selection.
        viewModel.getCollectState().observe(this) { event ->
            if (event?.isCollect == true) {
                if (event.isFromClick) {
                    playCollectAnimation()
                } else {
                    collectLayout.isSelected = true
                }
            } else {
                collectLayout.isSelected = false
            }
        }
        viewModel.getDownloadState().observe(this) { it?.let(::updateDownloadText) }
        viewModel.getCoverColor().observe(this) {
            it?.let {
                // Threshold example: a luminance of 0.62 counts as light and passes true to both
                // setStatusBarDark and applyThemeColor, while 0.4 passes false.
                val isLight = it.luminance >= 0.5
                setStatusBarDark(isLight)
                applyThemeColor(isLight)
            }
        }

        // Time mode always shows the timer as set. Section mode shows it only while sections
        // remain, so 0 remaining gives the unselected "定时" label.
        SleepModePlayHelp.modeLiveData.observe(this) {
            when (it.mode) {
                SleepMode.MODE_TIME -> {
                    timingLayout.isSelected = true
                    timingText.text = "已定时"
                }
                SleepMode.MODE_SECTION -> {
                    timingLayout.isSelected = SleepModePlayHelp.getSectionRemaining() > 0
                    timingText.text = if (timingLayout.isSelected) "已定时" else "定时"
                }
                else -> {
                    timingLayout.isSelected = false
                    timingText.text = "定时"
                }
            }
        }

        return viewModel.playItem.value == null
    }

    /**
     * The isNotPlay extra, which buildNotPlayArgs produces, opens the screen without handing the
     * intent to the view model, so no playback starts.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.getBooleanExtra("isNotPlay", false)) {
            return
        }
        viewModel.handleIntent(intent)
    }

    /**
     * Resolves the animation from an assets folder: "play_share" loads "play_share/data.json" with
     * its images under "play_share/images/".
     */
    private fun LottieAnimationView.setLottieAssets(folder: String): LottieAnimationView {
        setImageAssetsFolder("$folder/images/")
        setAnimation("$folder/data.json")
        return this
    }

    /**
     * Single click dispatcher for all wired views, chosen by view id; ids not listed are ignored.
     */
    fun onClickListener(view: View) {
        when (view.id) {
            R.id.share_btn -> {
                // With no loaded chapter, share does nothing; otherwise the dialog receives the
                // chapter and parent metadata as arguments.
                val chapterItem = viewModel.playItem.value?.chapterItem ?: return
                shareDialog = ShareDialog().apply {
                    arguments = Bundle().apply {
                        putString("title", chapterItem.chapterName)
                        putString("desc", chapterItem.parentName)
                        putLong("id", chapterItem.parentId)
                        putString("cover", chapterItem.cover)
                    }
                }
                shareDialog?.show(supportFragmentManager, "shareDialogFragment")
            }
            R.id.change_entity_btn -> {
                // A true result means a request was made. The button is locked and the icon spins
                // until the animation ends or a next-radio result arrives.
                if (viewModel.requestNextRadio()) {
                    changeEntityBtn.isClickable = false
                    setChangeEntityEnabled(true)
                }
            }
            R.id.book_name, R.id.book_name_arrow, R.id.play_cover -> {
                val item = viewModel.playItem.value?.chapterItem ?: return
                ResourceDetailsActivity.createIntent(this, item.parentId, item.parentName).startIntent(this)
            }
            R.id.prev_btn -> viewModel.playPrev()
            R.id.next_btn -> viewModel.playNext()
            R.id.play_pause_btn -> viewModel.togglePlayPause()
            R.id.play_collect_layout -> {
                // Users who are not logged in are sent to the login flow instead, and the collect
                // state is left unchanged.
                if (!UserPrefs.isLoggedIn()) {
                    OneKeyLoginHelper.start(this, null)
                    return
                }
                // Removing a collect asks for confirmation, and the left button performs it;
                // adding a collect happens at once without a dialog.
                if (viewModel.getIsCollected()) {
                    ElderDialog2.Builder(this)
                        .setTitleText(getString(R.string.dialog_prompt))
                        .setMessage(getString(R.string.play_cancel_collect))
                        .setLeftButton("确定", object : ElderDialog2.ClickListener {
                            override fun onClick2(dialog: Dialog?) {
                                dialog?.dismiss()
                                viewModel.onCollectClick()
                            }
                        })
                        .setRightButton("取消", DismissListener())
                        .build()
                        .show()
                } else {
                    viewModel.onCollectClick()
                }
            }
            R.id.play_download_layout -> {
                // With storage permission already granted the view model is asked directly;
                // otherwise an explanation dialog appears, and only its agree button carries a
                // callback to the same view model call.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    viewModel.checkDownloadPermission(this)
                } else {
                    val activity = this
                    ElderDialog.MessageBuilder(this).apply {
                        setTitle2("权限申请说明")
                        setMessage("示例应用将请求存储权限用于设备本地音频扫描、展示和播放，图片、音视频内容上传和下载（如头像图片上传/更换等），发送图片/视频以反馈问题，反馈日志上传等功能。")
                        setCanceledOnTouchOutside(false)
                        addButton("不同意")
                        addButton("同意") { activity.viewModel.checkDownloadPermission(activity) }
                    }.build().show()
                }
            }
            R.id.play_timing_layout -> SleepPlayDialog().show(supportFragmentManager, "SleepPlayDialog")
            R.id.play_chapter_list_layout -> {
                val item = viewModel.playItem.value?.chapterItem ?: return
                // Reads the cached details for type 0 and the parent id; the chapter list opens
                // only when the cache exists and parses into a BookDetail, and nothing happens
                // otherwise.
                val cache = AppDataBaseManager.getDatabase().resourceDetailDao().findByEntity(0, item.parentId)
                val bookDetail = cache?.parseBookDetail()
                if (bookDetail is BookDetail) {
                    ChapterListDialog.newInstance(item.parentId, bookDetail)
                        .show(supportFragmentManager, "ChapterListDialog")
                }
            }
        }
    }

    /**
     * Here, enabled means a request is pending: clickability is inverted, and the animation starts
     * only for true.
     */
    private fun setChangeEntityEnabled(enabled: Boolean) {
        changeEntityBtn.isClickable = !enabled
        animateChangeEntity(enabled)
    }

    private fun animateChangeEntity(enabled: Boolean) {
        if (enabled) {
            // An animation already attached to the icon is not restarted, so repeated requests do
            // not stack animations.
            if (changeEntityIcon.animation != null) return
            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_change_entity)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Clickability comes back when the animation ends, whether or not a next-radio
                    // result has arrived.
                    changeEntityBtn.isClickable = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            changeEntityIcon.startAnimation(animation)
        }
    }

    /**
     * Light covers get white text and tint with the light background shape; dark covers get
     * color_f39c11 with the default shape.
     */
    private fun applyThemeColor(isLight: Boolean) {
        if (isLight) {
            changeEntityText.setTextColor(ContextCompat.getColor(this, R.color.white))
            ImageViewCompat.setImageTintList(changeEntityIcon, ContextCompat.getColorStateList(this, R.color.white))
            changeEntityBtn.setBackgroundResource(R.drawable.shape_play_change_entity_light)
        } else {
            changeEntityText.setTextColor(ContextCompat.getColor(this, R.color.color_f39c11))
            ImageViewCompat.setImageTintList(changeEntityIcon, ContextCompat.getColorStateList(this, R.color.color_f39c11))
            changeEntityBtn.setBackgroundResource(R.drawable.shape_play_change_entity)
        }
    }

    /**
     * Waiting and started downloads only block clicks and leave the icon as it is. Completed
     * downloads select the layout, and every other status deselects it while keeping it clickable.
     */
    private fun updateDownloadText(playItemDownloadData: PlayItemDownloadData) {
        when (playItemDownloadData.status) {
            // Download in progress
            DownloadFlag.WAITING, DownloadFlag.STARTED -> {
                disableDownloadClick()
                downloadBtnText.text = resources.getString(R.string.play_downloading)
            }
            DownloadFlag.COMPLETED -> {
                updateDownloadButton(true, true)
                downloadBtnText.text = resources.getString(R.string.play_download_completed)
            }
            else -> {
                updateDownloadButton(false, true)
                downloadBtnText.text = resources.getString(R.string.play_download)
            }
        }
    }

    protected fun updateChangeEntityVisibility() {
        changeEntityGroup.visibility = if (RadioBookPlayer.isRadioPlaying()) View.VISIBLE else View.GONE
    }

    override fun onStop() {
        super.onStop()
        paused = false
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Releases everything tied to this instance. The share dialog is dismissed allowing state loss
     * because by now the instance state may already be saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        viewModel.detachActivity(this)
        shareIcon.cancelAnimation()
        downloadIcon.cancelAnimation()
        timer?.dismiss()
        if (shareDialog != null && shareDialog?.showsDialog == true && shareDialog?.isAdded == true) {
            shareDialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * Scales the icon 1.0 to 1.3 and back to 1.0 over 450 ms. The layout is unclickable until
     * onAnimationEnd, which blocks repeated taps during the bounce.
     */
    private fun playCollectAnimation() {
        collectLayout.isSelected = true
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.3f, 1.0f)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.3f, 1.0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(collectIcon, scaleX, scaleY).setDuration(450)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }
            override fun onAnimationEnd(animation: Animator) {
                collectLayout.isClickable = true
            }
            override fun onAnimationCancel(animation: Animator) {
            }
            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
        collectLayout.isClickable = false
    }

    /**
     * Any running Lottie download animation is stopped and replaced with the static selector
     * drawable before the selection and clickability are applied.
     */
    private fun updateDownloadButton(enabled: Boolean, clickable: Boolean) {
        if (downloadIcon.isAnimating) {
            downloadIcon.cancelAnimation()
        }
        downloadIcon.setImageResource(R.drawable.selector_play_download_icon)
        downloadLayout.isSelected = enabled
        downloadLayout.isClickable = clickable
    }

    private fun disableDownloadClick() {
        downloadLayout.isClickable = false
    }

    /**
     * A null item is ignored. The cover is loaded twice: a thumbnail for the page background,
     * which feeds colour extraction, and a foreground image that is center-cropped and rounded.
     */
    private fun bindPlayItem(item: PlayItemData?) {
        val data = item ?: return
        data.chapterItem?.let { chapter ->
            chapter.cover?.let { cover ->
                val sizedCover = cover.toThumbnailUrl()
                // The key is set before into() so that setResource compares against the URL of
                // this request.
                Glide.with(this).asBitmap().load(sizedCover).into(pageBgImageViewTarget.apply { setCoverKey(sizedCover) })
                // Strategies with any known flag use the full cover URL; all others reuse the
                // thumbnail URL.
                val coverUrl = if (FlagBitUtils.hasAnyKnownFlag(chapter.strategy)) {
                    cover.toCoverUrl()
                } else {
                    cover.toThumbnailUrl()
                }
                Glide.with(this).load(coverUrl)
                    .apply(multiTransform(CenterCrop(), RoundedCornersTransformation(cornerRadius, 0)).toBitmapTransform())
                    .into(coverImageView)
            }
            chapterName.text = chapter.chapterName ?: ""
            bookName.text = chapter.parentName ?: ""
        }
        data.playProgress?.let { updateProgressBar(it) }
        // Loading disables the play, previous and next clicks, shows the spinner and returns.
        // Playing, Pause and Stop restore the clicks, and any other status updates only the
        // enabled state.
        when (data.playStatus) {
            PlayStatus.Playing -> {
                playPauseBtn.isSelected = true
                loadingProgress.visibility = View.GONE
                playPauseBtn.isClickable = true
                prevBtn.isClickable = true
                nextBtn.isClickable = true
                prevBtn.isEnabled = data.hasPrev
                nextBtn.isEnabled = data.hasNext
            }
            PlayStatus.Pause, PlayStatus.Stop -> {
                playPauseBtn.isSelected = false
                loadingProgress.visibility = View.GONE
                playPauseBtn.isClickable = true
                prevBtn.isClickable = true
                nextBtn.isClickable = true
                prevBtn.isEnabled = data.hasPrev
                nextBtn.isEnabled = data.hasNext
            }
            PlayStatus.Loading -> {
                playPauseBtn.isSelected = false
                loadingProgress.visibility = View.VISIBLE
                playPauseBtn.isClickable = false
                prevBtn.isClickable = false
                nextBtn.isClickable = false
                prevBtn.isEnabled = data.hasPrev
                nextBtn.isEnabled = data.hasNext
                return
            }
            else -> {
                prevBtn.isEnabled = data.hasPrev
                nextBtn.isEnabled = data.hasNext
            }
        }
    }

    /**
     * Negative durations are ignored. Each value is divided by 1000 with truncation, so a
     * totalDuration of 125400 gives a maximum of 125 and a curDuration of 61999 gives 61.
     */
    private fun updateProgressBar(progress: PlayProgress) {
        val totalDuration = progress.totalDuration
        if (totalDuration < 0) return
        progressSeekBar.apply {
            setMaxProgress((totalDuration / 1000).toInt())
            setProgress((progress.curDuration / 1000).toInt())
            setCacheProgress((progress.secondProgress / 1000).toInt())
        }
    }

    /**
     * Removes itself when the transition ends so that playFromIntent runs once per attached
     * listener.
     */
    private inner class EnterTransitionListener : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
        }
        override fun onTransitionEnd(transition: Transition) {
            transition.removeListener(this)
            playFromIntent()
        }
        override fun onTransitionCancel(transition: Transition) {
        }
        override fun onTransitionPause(transition: Transition) {
        }
        override fun onTransitionResume(transition: Transition) {
        }
    }

    /**
     * Once a background bitmap is shown, a live activity with a non-empty key hands it to
     * calculateVibrantColor, whose result returns through the getCoverColor observer.
     */
    inner class PageBgTarget(imageView: ImageView) : BitmapImageViewTarget(imageView) {
        private var coverUrl: String? = null

        fun setCoverKey(key: String) {
            coverUrl = key
        }

        override fun setResource(resource: Bitmap?) {
            super.setResource(resource)
            // isDestroyed is the activity's flag; a result that arrives after destruction is
            // displayed but not analysed.
            if (isDestroyed) return
            val key = coverUrl ?: return
            if (resource != null && key.isNotEmpty()) {
                viewModel.calculateVibrantColor(key, resource)
            }
        }
    }

    /**
     * Closes the dialog without any other effect; it is used for the cancel button of the
     * uncollect confirmation.
     */
    private class DismissListener : ElderDialog2.ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }

    companion object {
        /**
         * Builds the launch extras for a specific entity; pageNum and section default to -1 when
         * not given.
         */
        fun buildArgs(entityId: Long, entityType: Int, pageNum: Int = -1, section: Int = -1): Bundle {
            return Bundle().apply {
                putLong("entityId", entityId)
                putInt("entityType", entityType)
                putInt("pageNum", pageNum)
                putInt("section", section)
            }
        }

        /**
         * Builds extras that carry only a radio label type id.
         */
        fun buildRadioLabelArgs(labelId: Int): Bundle {
            return Bundle().apply {
                putInt("radioLabelTypeId", labelId)
            }
        }

        /**
         * Produces the isNotPlay flag that handleIntent checks before starting playback.
         */
        fun buildNotPlayArgs(): Bundle {
            return Bundle().apply {
                putBoolean("isNotPlay", true)
            }
        }
    }

    /**
     * Runs on the main thread; the message from ShareEventReceive is shown as a toast only when it
     * is not empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEvent(shareState: ShareState) {
        val message = ShareEventReceive.onReceive(this, shareState)
        if (!StringUtils.isEmpty(message)) {
            ToastUtils.showText(message)
        }
    }

    /**
     * Every ChapterHolder event shows the VIP purchase dialog; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayPayEvent(event: ChapterHolder) {
        val payHelper = PayHelper
        val supportFragmentManager = this@MediaPlayerActivity.supportFragmentManager
        payHelper.showBuyVipDialog(this@MediaPlayerActivity, supportFragmentManager)
    }

    /**
     * A reused instance handles the new intent the same way, so the isNotPlay check still applies.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(it)
        }
    }
}
