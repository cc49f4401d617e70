/*
 * Connects the shared player controller and media session to LiveData for the play screen.
 * Controller readiness, metadata and playback changes arrive through mediaSessionCallback and
 * rebuild _playItem; collect state and the download-event subscription are then derived from that
 * item's chapter. Intent handling and radio requests post input objects into LiveData whose
 * switchMap hands the work to RadioBookPlayer, so a result is produced only while the UI observes
 * it. attachActivity must run before any callbacks can arrive, and detachActivity drops the media
 * controller callback. Cover colour is computed on a background scheduler and posted back.
 */
package dalsanex.ixrovik.elder.ui.play

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.mediaplayer.PlayProgressLiveData
import dalsanex.ixrovik.elder.mediaplayer.RadioBookPlayer
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.model.PlayProgressKt.obtainPlayProgress
import dalsanex.ixrovik.elder.ui.base.BaseDisposableViewModel
import dalsanex.ixrovik.elder.ui.play.data.AutoPlayInputData
import dalsanex.ixrovik.elder.ui.play.data.CoverColorData
import dalsanex.ixrovik.elder.ui.play.data.NextRadioData
import dalsanex.ixrovik.elder.ui.play.data.PlayItemCollectData
import dalsanex.ixrovik.elder.ui.play.data.PlayItemData
import dalsanex.ixrovik.elder.ui.play.data.PlayItemDownloadData
import dalsanex.ixrovik.elder.ui.play.data.PlayStatus
import dalsanex.ixrovik.elder.utils.BitmapColorUtils
import dalsanex.ixrovik.elder.utils.CollectManager
import dalsanex.ixrovik.elder.utils.DownloadTools
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.canPlayNext
import dalsanex.ixrovik.elder.utils.canPlayPrevious
import dalsanex.ixrovik.elder.utils.restorePlaybackPosition
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.toDownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadEvent
import chapter.CollectChangedEvent
import dialog.ElderDialog2
import download.DownloadManager2
import org.greenrobot.eventbus.EventBus
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import permission.PermissionManager
import grant.PermissionResult
import app.playerapi.PlayerController
import app.playerconfig.PlayerHolder
import ixrovik.dalsanex.mediasupport.MediaSessionManager
import app.elder.user.UserPrefs

class MediaPlayerViewModel: BaseDisposableViewModel() {
    /**
     * Holds the download-event subscription for the current chapter's mission; it is replaced on
     * each chapter change and disposed in onCleared.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Holds the in-flight cover colour computation so that a newer request can cancel it.
     */
    private var coverColorDisposable: Disposable? = null

    private val _playItem = MutableLiveData<PlayItemData?>()
    val playItem: LiveData<PlayItemData?> = _playItem

    /**
     * Shared singleton instance, not owned by this ViewModel.
     */
    val playProgress: PlayProgressLiveData = PlayProgressLiveData.getInstance()

    private val autoPlayInputLiveData = MutableLiveData<AutoPlayInputData>()
    /**
     * switchMap drops the previous source on each new input, so only the latest auto-play request
     * reaches observers, and loadAutoPlayRadio runs only while the result is observed.
     */
    private val autoPlayResult: LiveData<Int?> = autoPlayInputLiveData.switchMap{ input ->
        loadAutoPlayRadio(input)
    }

    private val nextRadioInputLiveData = MutableLiveData<NextRadioData>()
    /**
     * Same pattern as autoPlayResult: each NextRadioData replaces the previous playback source.
     */
    private val nextRadioIndex: LiveData<Int?> = nextRadioInputLiveData.switchMap { input ->
        loadNextRadio(input)
    }

    private val _collectState = MutableLiveData<PlayItemCollectData?>()
    private val collectState: LiveData<PlayItemCollectData?> = _collectState

    private val _downloadState = MutableLiveData<PlayItemDownloadData?>()
    private val downloadState: LiveData<PlayItemDownloadData?> = _downloadState

    private val _coverColorState = MutableLiveData<CoverColorData?>()
    private val coverColor: LiveData<CoverColorData?> = _coverColorState

    /**
     * One object is both the PlayerHolder listener and the MediaControllerCompat callback, so the
     * same instance can be registered and later unregistered in both places.
     */
    private val mediaSessionCallback = object:PlayerHolder.PlayerListener, MediaControllerCompat.Callback(){
        override fun onControllerReady(controller: PlayerController) {
            val mediaSession = MediaSessionManager.mediaSession
            // Unregistering before registering keeps repeated onControllerReady calls from
            // stacking duplicate callbacks on the controller.
            mediaSession?.controller?.let { mediaController ->
                mediaController.unregisterCallback(this)
                mediaController.registerCallback(this)
            }
            // Only this path asks createPlayItem for progress; refreshPlayItem passes false.
            _playItem.value = createPlayItem(controller, true)
            // Must follow the assignment above, because both calls read the chapter from
            // _playItem.value.
            updateCollectState(false)
            subscribeDownloadEvents()
        }

        override fun onControllerReleased() {
            _playItem.value = null
        }

        // New metadata can mean a new chapter, so the item is rebuilt first and then collect state
        // and the download mission are rebound to it.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {

            refreshPlayItem()
            updateCollectState(false)
            subscribeDownloadEvents()
        }

        // Only the play item is rebuilt here; collect and download state stay as they are.
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {

            Log.e("onPlaybackStateChanged", "state:${state ?: ""}")
            refreshPlayItem()
            //状态变化时，下载状态不需要刷新
        }

    }


    fun getCollectState():LiveData<PlayItemCollectData?>{
        return collectState
    }

    fun getDownloadState(): LiveData<PlayItemDownloadData?> {
        return downloadState
    }

    fun getAutoPlayResult():LiveData<Int?>{
        return autoPlayResult
    }


    fun getNextRadioResult():LiveData<Int?>{
        return nextRadioIndex
    }

    fun getCoverColor(): LiveData<CoverColorData?> {
        return coverColor
    }

    /**
     * Reports false until updateCollectState has produced a value.
     */
    fun getIsCollected(): Boolean {
        return collectState.value?.isCollect ?: false
    }


    /**
     * Registers the shared callback with PlayerHolder for this activity; onControllerReady then
     * wires up the media controller callback.
     */
    fun attachActivity(activity: MediaPlayerActivity){
        PlayerHolder.getInstance().addListener(activity, mediaSessionCallback)
    }

    /**
     * Removes the media controller callback, then re-registers with PlayerHolder through observe
     * with false as the last argument.
     */
    fun detachActivity(activity: MediaPlayerActivity){

        val mediaSession = MediaSessionManager.mediaSession
        mediaSession?.controller?.let { mediaController ->
            mediaController.unregisterCallback(mediaSessionCallback)
        }

        registerPlayerListener(activity)
    }


    /**
     * Only the download subscription is disposed here.
     */
    override fun onCleared() {
        super.onCleared()
        downloadDisposable?.dispose()
    }

    /**
     * 解析Intent参数，并按需切换专辑或专辑内章节
     */
    fun handleIntent(intent: Intent?): Boolean {
        // Returns true only when a new auto-play request was posted. It returns false for a null
        // intent, and also when the current playback already matches the intent and is only
        // resumed.
        if (intent == null) return false

        // If the requested label is already the active radio label, playRadioChapters is called
        // directly and execution continues to the entity checks. Example: extra 5 with active
        // label 5 calls it directly; extra 5 with active label 3 or null posts a request and
        // returns true.
        val radioLabelTypeId = intent.getIntExtra("radioLabelTypeId", -1)
        if(radioLabelTypeId > 0) {
            val labelTypeId = RadioBookPlayer.getRadioLabelId()
            if(labelTypeId != null && labelTypeId == radioLabelTypeId){
                RadioBookPlayer.playRadioChapters(radioLabelTypeId)
            }else{
                requestRadioAutoPlay(radioLabelTypeId)
                return true
            }
        }

        val entityId = intent.getLongExtra("entityId", -1)
        val entityType = intent.getIntExtra("entityType", -1)
        // Parent id, type and section come from the current item only when it is a
        // ResourceChapterItem; otherwise they are null, which forces the auto-play branch below.
        val itemParentId = PlayerHolder.getInstance().getController()?.currentItem?.data?.let{
            i -> (i as? ResourceChapterItem)?.parentId
        }
        val itemParentType = PlayerHolder.getInstance().getController()?.currentItem?.data?.let{
            i -> (i as? ResourceChapterItem)?.parentType
        }
        val itemSection = PlayerHolder.getInstance().getController()?.currentItem?.data?.let{
            i -> (i as? ResourceChapterItem)?.chapterSection
        }


        // pageNum values below 1 and section values below 0 become null. Example: pageNum 0 gives
        // null, while section 0 is kept as 0.
        val pageNum = intent.getIntExtra("pageNum", -1)
            .run { if (this < 1) null else this }
        val section = intent.getIntExtra("section", -1)
            .run { if (this < 0) null else this }

        if (entityId > 0 && entityType >= 0) {
            // Auto-play starts when the current item belongs to another entity, or when a section
            // was requested that differs from the current one. Example: playing entity 42, type 1,
            // section 2; an intent for 42/1 with section 3 posts a request, and one with no
            // section does not.
            if(itemParentId == null || itemParentId != entityId
                || itemParentType == null || itemParentType != entityType
                || (section != null && itemSection != section)
            ){
                requestAutoPlay(entityId, entityType, pageNum, section)
                return true
            }
        }

        //不需要自动播放
        val controller = PlayerHolder.getInstance().getController()
        // No new request is made, so playback resumes in place. A preparing controller restores
        // its position, a stopped one is set to state 1 (play), and a playing one is left alone.
        controller?.let { c ->
            if (c.isPreparing) {
                //有资源，正在准备中
                c.restorePlaybackPosition()
            } else if (c.isStopped) {
                // 1：播放
                c.changePlayState(1)
            }
        }
        return false
    }

    fun requestAutoPlay(
        entityId: Long,
        entityType: Int,
        pageNum: Int?,
        section: Int?
    ) {
        // Same bounds as handleIntent, so invalid ids never reach switchMap.
        if (entityId <= 0L || entityType < 0) return
        // postValue can be called from any thread; several posts made before the main thread runs
        // are merged into the last one.
        autoPlayInputLiveData.postValue(
            AutoPlayInputData(
                entityId = entityId,
                entityType = entityType,
                pageNum = pageNum,
                sections = section
            )
        )
    }

    fun requestRadioAutoPlay(
        labelTypeId: Int
    ){
        if(labelTypeId <= 0) return
        // Only labelTypeId is set; the other fields keep AutoPlayInputData's defaults.
        autoPlayInputLiveData.postValue(
            AutoPlayInputData(
                labelTypeId = labelTypeId
            )
        )
    }


    private fun loadAutoPlayRadio(
        input: AutoPlayInputData
    ):LiveData<Int?>{
        // A positive label takes precedence over the entity. A negative entityId yields a LiveData
        // holding 0 without playing anything; otherwise book chapters are played for the entity,
        // page and section.
        return if(input.labelTypeId > 0){
            RadioBookPlayer.playRadioChapters(input.labelTypeId)
        }else if(input.entityId < 0L){
            MutableLiveData(0)
        }else{
            RadioBookPlayer.playBookChapters(input.entityId, input.entityType, input.pageNum, input.sections)
        }
    }


    /**
     * Returns true only when the next index was found and posted. It needs both a current item and
     * an active radio label.
     */
    fun requestNextRadio(): Boolean {
        val playItem = PlayerHolder.getInstance().getController()?.currentItem

        if (playItem == null) return false
        val labelTypeId = RadioBookPlayer.getRadioLabelId()
        if(labelTypeId == null) return false

        val index = RadioBookPlayer.getNextEntityIndex(playItem)
        // A null index means the radio has no further entity; the user gets a toast and nothing is
        // posted.
        return if (index == null) {
            MessageToast.showMessage(MainApplication.application, "没有下一本啦！")
            false
        } else {
            nextRadioInputLiveData.value = NextRadioData(
                labelTypeId = labelTypeId,
                nextIndex = index
            )
            true
        }
    }

    private fun loadNextRadio(
        nextRadioInput: NextRadioData
    ):LiveData<Int?>{
        return RadioBookPlayer.playRadioChapters(nextRadioInput.labelTypeId, nextRadioInput.nextIndex)
    }


    /**
     * Skips the work when the stored colour already belongs to this URL, and cancels any earlier
     * computation so a stale result cannot overwrite a newer one.
     */
    fun calculateVibrantColor(imageUrl: String, bitmap: Bitmap) {
        if (coverColor.value?.imageUrl == imageUrl) return
        if (coverColorDisposable != null && !coverColorDisposable!!.isDisposed) {
            coverColorDisposable!!.dispose()
        }
        coverColorDisposable = Observable.create<CoverColorData> { emitter ->
            val dominantColor = BitmapColorUtils.findDominantColor(bitmap)
            // The isDisposed checks stop the work between steps once a newer request has cancelled
            // this one.
            if (emitter.isDisposed) return@create
            // calculateLuminance gives a value from 0 (black) to 1 (white) for the dominant
            // colour.
            val luminance = ColorUtils.calculateLuminance(dominantColor)

            if (emitter.isDisposed) return@create

            emitter.onNext(
                CoverColorData(
                    imageUrl = imageUrl,
                    vibrantColor = dominantColor,
                    luminance = luminance
                )
            )

        }.subscribeOn(Schedulers.computation())
            .subscribeWithCallbacks({ data ->
                _coverColorState.postValue(data)
            })
    }


    /**
     * Returns null when there is no current item, and chapterItem is null when the item's data is
     * not a ResourceChapterItem. The status checks run in order and the first true one wins:
     * playing gives Playing, stopped gives Pause, preparing gives Loading, and anything else gives
     * Stop.
     */
    private fun createPlayItem(controller: PlayerController, requestProgress: Boolean): PlayItemData? {
        val playingItem = controller.currentItem ?: return null
        val chapter = playingItem.data as? ResourceChapterItem
        val playStatus = when {
            controller.isPlaying -> PlayStatus.Playing
            controller.isStopped -> PlayStatus.Pause
            controller.isPreparing -> PlayStatus.Loading
            else -> PlayStatus.Stop
        }
        val playProgress = if (requestProgress) obtainPlayProgress(controller) else null

        return PlayItemData(
            playStatus = playStatus,
            chapterItem = chapter,
            playProgress = playProgress,
            hasPrev = controller.canPlayPrevious(),
            hasNext = controller.canPlayNext()
        )
    }



    private fun registerPlayerListener(activity: MediaPlayerActivity){
        PlayerHolder.getInstance().observe(activity, mediaSessionCallback, false)
    }

    /**
     * Looks up the collect flag for the current chapter's parent entity; nothing is emitted when
     * there is no chapter. fromClick tags the emission so observers can tell a user toggle from a
     * refresh.
     */
    private fun updateCollectState(fromClick: Boolean) {
        val playItem =  _playItem.value
        playItem?.chapterItem?.let{ data ->
            val isCollect = CollectManager.isCollected(data.parentType, data.parentId)

            _collectState.value = PlayItemCollectData(
                entityType = data.parentType,
                entityId = data.parentId,
                isCollect = isCollect,
                isFromClick = fromClick
            )
        }
    }


    /**
     * 处理点击收藏
     */
    fun onCollectClick(){

        // Requires an earlier collect state, that is, updateCollectState has already run for a
        // chapter.
        if(collectState.value == null) return

        val chapter = _playItem.value?.chapterItem ?: return
        CollectManager.toggleCollectRequest(chapter.parentType, chapter.parentId)
            .subscribeWithCallbacks({
                // Status 0 counts as success. Other screens are notified through EventBus, the
                // state is re-read from CollectManager, and a toast is shown only if the entity is
                // now collected.
                if(it.status == 0){
                    //刷新收藏状态
                    EventBus.getDefault().post(CollectChangedEvent())
                    updateCollectState(true)

                    //如果是收藏，这里按键反馈
                    val isCollect = collectState.value?.isCollect ?: false
                    if(isCollect){
                        ToastUtils.showText("收藏成功")
                    }
                }
            },{
              // The message depends on the state before the toggle: if the entity was collected,
              // the failed action was an uncollect.
              val isCollect = collectState.value?.isCollect ?: false
              val notifyMsg = if(isCollect) "取消失败，请稍后重试" else "收藏失败，请稍后重试"
                ToastUtils.showText(notifyMsg)
            })
    }


    /**
     * 下载前的存储权限校验
     */
    fun checkDownloadPermission(activity: AppCompatActivity) {
        // Both storage permissions are requested together, and the result is handled in
        // onDownloadPermissionResult.
        PermissionManager.getInstance().request(
            activity,
            { result: PermissionResult -> onDownloadPermissionResult(activity, result) },
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * 当前下载点击回调
     */
    private fun onDownloadPermissionResult(activity: AppCompatActivity, result: PermissionResult) {
        // A denied permission ends here silently.
        if (!result.granted) return

        val chapter = _playItem.value?.chapterItem ?: return
        // Needs a download state, which exists only after subscribeDownloadEvents has received an
        // event.
        val downloadState = downloadState.value ?: return
        val downloadStatus = downloadState.status

        // COMPLETED asks to confirm deletion, STARTED and WAITING are ignored, and every other
        // flag tries to enqueue a download.
        when (downloadStatus) {
            DownloadFlag.COMPLETED -> {
                ElderDialog2.Builder(activity)
                    .setTitleText(
                        MainApplication.application.getResources()
                            .getString(dalsanex.ixrovik.elder.R.string.dialog_prompt)
                    )
                    .setMessage("确定要删除已下载音频文件吗？")
                    .setLeftButton(
                        activity.getString(dalsanex.ixrovik.elder.R.string.dialog_btn_download_deleted),
                        object : ElderDialog2.ClickListener {
                            override fun onClick2(dialog: Dialog?) {
                                dialog?.dismiss()
                                // Built from the same parent type, parent id and chapter id as in
                                // subscribeDownloadEvents, so it targets the mission being
                                // observed.
                                val missionId = DownloadAudioBean.createMissionId(
                                    chapter.parentType,
                                    chapter.parentId,
                                    chapter.chapterId
                                )
                                val userId = UserPrefs.getUserId()
                                if (userId > 0L) {
                                    userId.toString()
                                }
                                // The delete is subscribed with no handlers, and the success toast
                                // is shown right away without waiting for it to finish.
                                DownloadManager2.getInstance(activity)
                                    .delete(missionId, true)
                                    .subscribe()
                                MessageToast.showMessage(MainApplication.application, "已成功删除")
                            }
                        })
                    .setRightButton(
                        activity.getString(dalsanex.ixrovik.elder.R.string.dialog_btn_cancel),
                        object : ElderDialog2.ClickListener {
                            override fun onClick2(dialog: Dialog?) {
                                dialog?.dismiss()
                            }
                        })
                    .build()
                    .show()
            }
            DownloadFlag.STARTED, DownloadFlag.WAITING ->
                //这两种状态下点击，不做任何处理
                return
            else -> {
                // The task is enqueued only when checkDownloadAllowed accepts this chapter's
                // parent, strategy and payType.
                if (DownloadTools.checkDownloadAllowed(
                        activity,
                        chapter.parentId,
                        chapter.parentType,
                        chapter.strategy,
                        chapter.payType
                    )
                ) {
                    DownloadTools.addDownloadTask(chapter.toDownloadAudioBean())
                    MessageToast.showMessage(
                        MainApplication.application,
                        "已加入下载队列"
                    )
                }
            }
        }
    }



    /**
     * Keeps one subscription at a time. The previous one is disposed before the new one starts, so
     * events from an earlier chapter cannot overwrite the state of the current one.
     */
    private fun subscribeDownloadEvents() {

        val chapter = _playItem.value?.chapterItem ?: return
        val missionId = DownloadAudioBean.createMissionId(
            chapter.parentType,
            chapter.parentId,
            chapter.chapterId
        )
        downloadDisposable?.dispose()
        downloadDisposable = DownloadManager2.getInstance(MainApplication.application)
            .observe(missionId)
            .subscribe { event ->
                onDownloadEvent(
                    event
                )
            }

    }

    /**
     * A null event or a null flag maps to NORMAL.
     */
    private fun onDownloadEvent(event: DownloadEvent?) {
        _downloadState.value = PlayItemDownloadData(
            status = event?.flag ?: DownloadFlag.NORMAL
        )
    }

    /**
     * Rebuilds the item without progress when a controller exists and clears it otherwise. The
     * elvis lambda runs only when getController returns null, and any exception is swallowed.
     */
    private fun refreshPlayItem(){
        try {
            PlayerHolder.getInstance().getController()?.let{ controller ->
                _playItem.value = createPlayItem(controller, false)
            } ?: {
                _playItem.value = null
            }.invoke()
        }catch (ignore: Exception){}
    }

    /* 播放状态控制 */
    fun stopPlayback() {
        // Stops only when there is a current item, passing false to stop.
        PlayerHolder.getInstance().getController()?.let { c ->
            c.currentItem?.let { playing ->
                c.stop(false)
            }
        }
    }

    /**
     * With no current item a toast is shown. A preparing controller restores its position, state 2
     * pauses a playing one, state 1 plays a stopped one, and any other state is left unchanged;
     * the return inside let leaves togglePlayPause.
     */
    fun togglePlayPause() {
        PlayerHolder.getInstance().getController()?.let { c ->
            if (c.currentItem == null) {
                MessageToast.showMessage(MainApplication.application, "当前没有要播放章节")
                return
            }
            if (c.isPreparing) {
                //有资源，正在准备中
                c.restorePlaybackPosition()
            } else {
                // 2：暂停，1：播放
                val nextState = when {
                    c.isPlaying -> 2
                    c.isStopped -> 1
                    else -> return
                }
                c.changePlayState(nextState)
            }
        }
    }

    /**
     * Does nothing when there is no controller or current item.
     */
    fun playPrev() {
        PlayerHolder.getInstance().getController()?.let{ c ->
            c.currentItem?.let {
                c.playPrevious()
            }
        }
    }

    /**
     * Same guard as playPrev; playNext receives false.
     */
    fun playNext() {
        PlayerHolder.getInstance().getController()?.let{ c ->
            c.currentItem?.let {
                c.playNext(false)
            }
        }
    }

    /**
     * Converts seconds to milliseconds, for example 90 becomes 90000.
     */
    fun seekTo(seconds: Int) {
        PlayerHolder.getInstance().getController()?.let{ controller ->
            controller.seekTo(seconds * 1000L)
        }
    }



}
