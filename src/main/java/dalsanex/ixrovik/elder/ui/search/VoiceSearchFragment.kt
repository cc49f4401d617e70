/*
 * Runs a one-shot voice search: it fetches speech API credentials through a view model, builds a
 * Tencent AAI client from them, records and recognizes speech, then hands the recognized sentence
 * to the shared search view model as a query. The fragment owns the client and a single RxJava
 * silence timer. Two nested listener classes receive the SDK callbacks and change the fragment's
 * views and fields directly. Work that touches the client runs on the io scheduler, and listener
 * view updates go through runOnUiThread. A media player paused for recording is resumed in onPause
 * only if it is still paused.
 */
package dalsanex.ixrovik.elder.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.search.model.FailureResponse
import dalsanex.ixrovik.elder.ui.search.model.TcApiInfo
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import dalsanex.ixrovik.elder.ui.search.viewmodel.TcApiInfoViewModel
import dalsanex.ixrovik.elder.utils.AppLogger
import dalsanex.ixrovik.elder.utils.CredentialProvider
import dalsanex.ixrovik.elder.utils.NetworkUtils
import com.airbnb.lottie.LottieAnimationView
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.config.ClientConfiguration
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.log.AAILogger
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import app.onlineconfig.OnlineConfigStore
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import util.json.JsonConverter
import ui.state.ErrorStateView
import io.reactivex.Completable
import io.reactivex.Observable
import app.util.StringUtils
import app.listing.UiStateManager
import app.listing.createUiStateManager
import io.reactivex.android.schedulers.AndroidSchedulers
import app.playerconfig.PlayerHolder
import io.reactivex.schedulers.Schedulers

class VoiceSearchFragment : TrackedFragment() {

    companion object {
        fun newInstance() = VoiceSearchFragment()
    }

    override fun getTrackId(): String = "DI2"


    @Volatile
    private var isRecording: Boolean = false
    /**
     * Set only when this fragment paused the player, so onPause resumes playback that this
     * fragment stopped and leaves alone a player the user had already paused.
     */
    private var playerPausedByVoice = false
    private lateinit var textViewTip: TextView
    private var aaiClient: AAIClient? = null
    private lateinit var uiStateHelper: UiStateManager
    private val TAG = "SpeechSearch"

    /**
     * Reset to "" at each start; set by applyResultText when a result arrives. The silence timer
     * checks whether it is still empty.
     */
    private var recognizedText: String? = null

    /**
     * Holds the only pending silence timer; startSilenceTimer disposes the old one before
     * replacing it, so at most one check is ever pending.
     */
    private var timeoutDisposable: Disposable? = null

    private lateinit var lottieViewVoice: LottieAnimationView
    private lateinit var group_retry: Group
    private lateinit var imageViewRetry: ImageView
    private lateinit var textViewTwo: TextView
    private lateinit var textViewThree: TextView
    private lateinit var textViewFour: TextView
    private lateinit var textViewFive: TextView
    private lateinit var group_tip: Group
    private val searchViewModel: SearchComViewModel by activityViewModels()
    private val voiceViewModel:TcApiInfoViewModel by viewModels()

    /**
     * Both listeners are created lazily and then reused for every startAudioRecognize call. They
     * keep a strong reference to this fragment.
     */
    private val mRecognizeResultListener by lazy { RecognizeResultListener(this) }
    private val mRecognizeStateListener by lazy { RecognizeStateListener(this) }

    private val mAudioRecognizeRequest by lazy {
        AudioRecognizeRequest.Builder()
            //录音数据源
            .pcmAudioDataSource(AudioRecordDataSource(false))
            //中文
            .setEngineModelType("16k_zh")
            //脏词过滤
            .setFilterDirty(0)
            //语气词过滤
            .setFilterModal(0)
            //标点符号过滤
            .setFilterPunc(1)
            .setConvert_num_mode(1)
            //语音激活检测
            .setNeedvad(0)
            //词级别时间戳
            .setWordInfo(1)
            .build()
    }
    /**
     * The SDK's 2000 ms silence cutoff ends a sentence inside the recognizer. The 4000 ms timer in
     * startSilenceTimer is separate and only drives this screen's "no speech" retry UI.
     */
    private val mAudioRecognizeConfiguration by lazy {
        AudioRecognizeConfiguration.Builder()
            //用于录音时自动断句,true:开启,false:关闭
            .setSilentDetectTimeOut(true)
            //自动断句的超时停止时长
            .audioFlowSilenceTimeOut(2000)
            //音量波动的更新频率
            .minVolumeCallbackTime(80)
            .build()
    }
    /**
     * One key registers the custom error view in bindViews and shows it in setupRecognizer, so
     * both places must use the same string.
     */
    private val voiceErrorState = "VOICE_ERROR_STATE"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_voice_search, container, false)
        // bindViews must run before setupRecognizer, because setupRecognizer calls
        // uiStateHelper.showLoading and uiStateHelper is lateinit.
        bindViews(view)
        setupRecognizer()
        bindHintTexts()
        this.activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        return view
    }

    private fun setupRecognizer() {
        //不自定义logger
        AAILogger.setLoggerListener { }
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000)
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000)
        // The first non-null value creates the client and starts listening. If it arrives before
        // the fragment is resumed, startVoiceSearch returns early, and onResume starts the session
        // once the client exists. A null value shows the voice error state.
        voiceViewModel.tcApiInfo.observe(viewLifecycleOwner){
            uiStateHelper.clearState()
            if(it!=null){
                createAaiClient(it)
                startVoiceSearch()
            }else{
                uiStateHelper.showState(voiceErrorState)
            }
        }
        uiStateHelper.showLoading()
        // startRecognition calls this load again when the client is missing, so each reload comes
        // back through the observer above.
        voiceViewModel.loadTcApiInfo()
    }

    private fun bindViews(view: View) {
        textViewTip = view.findViewById(R.id.textViewTip)
        lottieViewVoice = view.findViewById(R.id.lottieViewVoice)
        group_retry = view.findViewById(R.id.groupRetry)
        imageViewRetry = view.findViewById(R.id.imageViewRetry)
        textViewTwo = view.findViewById(R.id.textViewTwo)
        textViewThree = view.findViewById(R.id.textViewThree)
        textViewFour = view.findViewById(R.id.textViewFour)
        textViewFive = view.findViewById(R.id.textViewFive)
        group_tip = view.findViewById(R.id.group_tip)
        imageViewRetry.setOnClickListener {
            startVoiceSearch()
        }
        val clRootVoice = view.findViewById<ViewGroup>(R.id.clRootVoice)
        // Both the error state's retry action and the retry image restart through
        // startVoiceSearch, so they pass through the same network and resume checks.
        uiStateHelper = clRootVoice.createUiStateManager(
            customStates = mapOf(
                voiceErrorState to
                        ErrorStateView(R.string.uistate_voice_search_error_tip)
            ),
            onRetry = { startVoiceSearch() }
        )
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the client may not exist yet. In that case the credential observer
        // starts the session later.
        if(aaiClient!=null){
            startVoiceSearch()
        }
    }

    private fun createAaiClient(it: TcApiInfo){
        // Any earlier client is released first, so re-fetched credentials never leave two clients
        // alive.
        releaseClient()
        var appId = 0

        try {
            // A null or non-numeric appId becomes 0. For example "123" gives 123 and "abc" gives 0
            // with the exception ignored.
            appId = it.appId?.toInt() ?: 0
        } catch (e: Exception) {
        }
        AppLogger.logWithoutTag(3, TAG, "appId=$appId")

        //初始化AAIClient
        activity?.let { act ->
            aaiClient = AAIClient(
                act, appId,
                0, it.secretId, CredentialProvider()
            )
        }
    }

    override fun onPause() {
        super.onPause()
        aaiClient?.run {
            // The SDK stop call is moved to the io thread so the main thread does not wait on it.
            // The subscription result is not kept.
            Completable.fromAction {
                stopAudioRecognize()
            }.subscribeOn(Schedulers.io()).subscribe()
        }
        //语音搜索时暂停过播放器，离开时再切换一次播放状态
        if(playerPausedByVoice){
            playerPausedByVoice = false
            // Playback is resumed only when the player is still
            // paused. This avoids pausing playback the user has already resumed.
            if (PlayerHolder.getInstance().getController()?.isPlaying() == false) {
                PlayerHolder.getInstance().getController()?.changePlayState(1)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer is disposed before the views go away, because its subscriber touches
        // textViewTip, group_tip and the retry views.
        disposeTimer(timeoutDisposable)
        lottieViewVoice.cancelAnimation()
        releaseClient()
    }

    private fun disposeTimer(b: Disposable?) {
        b?.dispose()
    }

    private fun bindHintTexts() {
        context?.let {
            val voiceText =
                OnlineConfigStore.getConfigValue(it, "elder_voice_search_text")
            // At least four comma-separated entries are needed. For example "a,b,c,d,e" fills the
            // four hint views with a to d and ignores e, while "a,b,c" leaves the layout's texts
            // unchanged.
            val split = voiceText.split(",")
            if (split.size > 3) {
                textViewTwo.text = split[0]
                textViewThree.text = split[1]
                textViewFour.text = split[2]
                textViewFive.text = split[3]
            }
        }
    }

    /**
     * The reference is cleared after release, so aaiClient == null is the signal used elsewhere
     * that credentials must be loaded again.
     */
    private fun releaseClient() {
        aaiClient?.run {
            release()
            aaiClient = null
        }
    }

    private fun setTipText(tip: String?) {
        // Null or empty text keeps the current tip. This is why an empty recognition result leaves
        // the prompt text showing.
        if (!tip.isNullOrEmpty()) {
            textViewTip.text = tip
        }
    }

    /**
     * The checks run in a fixed order: the network check runs first and shows the "net_error"
     * state even when paused; next, nothing happens unless resumed; finally, a session that is
     * already recording is not restarted.
     */
    private fun startVoiceSearch() {
        if (!NetworkUtils.isNetworkConnected(MainApplication.application)) {
            uiStateHelper.showState("net_error")
            return
        }
        if (!isResumed) {
            return
        }
        if (!isRecording) {
            // Sets the shared search state to the voice-search label and clears its loading flag
            // before listening begins.
            searchViewModel.keyWordLiveData.value = getString(R.string.voice_search)
            searchViewModel.setLoading(false)
            //如果播放中 暂停播放
            if (PlayerHolder.getInstance().getController()?.isPlaying() == true) {
                PlayerHolder.getInstance().getController()?.pause()
                playerPausedByVoice = true
            }
            startRecognition()
            // The timer is armed on every start, even when startRecognition only triggers a
            // credential reload.
            startSilenceTimer()
        }
    }

    private fun startSilenceTimer() {
        disposeTimer(timeoutDisposable)
        // Four seconds after starting, if no result has set recognizedText, the screen switches to
        // the warning-colored "no speech" tip and the retry state. It is disposed once onSuccess
        // gets a non-empty response.
        timeoutDisposable = Observable.timer(4000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (TextUtils.isEmpty(recognizedText)) {
                    setTipText(getString(R.string.voice_no_speak))
                    context?.let {
                        textViewTip.setTextColor(ContextCompat.getColor(it, R.color.color_f39c11))
                    }
                    if (group_tip.visibility != View.VISIBLE) {
                        group_tip.visibility = View.VISIBLE
                    }
                    showRetryState()
                }
            }
    }

    private fun showRetryState() {
        // Recognition is cancelled on the io thread. The retry button then replaces the animation
        // until startVoiceSearch runs again.
        aaiClient?.run {
            Completable.fromAction {
                cancelAudioRecognize()
            }.subscribeOn(Schedulers.io()).subscribe()
        }
        lottieViewVoice.cancelAnimation()
        lottieViewVoice.visibility = View.GONE
        group_retry.visibility = View.VISIBLE
    }

    private fun startRecognition() {
        AppLogger.logWithoutTag(3, TAG, "the start button has clicked..")
        // Without a client, the fragment shows loading and reloads credentials. The observer then
        // creates the client and calls startVoiceSearch again.
        if (aaiClient == null) {
            AppLogger.logWithoutTag(3, TAG, "startAsr 校对aaiClient为null refreshTcApiInfo")
            uiStateHelper.showLoading()
            voiceViewModel.loadTcApiInfo()
        } else {
            uiStateHelper.clearState()
            group_retry.visibility = View.GONE
            setTipText(getString(R.string.voice_speak_tip))
            if (group_tip.visibility != View.VISIBLE) {
                group_tip.visibility = View.VISIBLE
            }
            context?.let {
                textViewTip.setTextColor(ContextCompat.getColor(it, R.color.color_333332))
            }
            // Clearing this makes the silence timer treat the new session as having heard nothing
            // yet.
            recognizedText = ""
            //取消录音识别
            val b = aaiClient?.run {
                // Any leftover task is cancelled on the calling thread before the new start is
                // queued on io. The start uses the shared lazily built request, listeners and
                // configuration.
                val taskExist = cancelAudioRecognize()
                AppLogger.logWithoutTag(3, TAG, "taskExist=$taskExist")
                Completable.fromAction {
                    startAudioRecognize(
                        mAudioRecognizeRequest, mRecognizeResultListener,
                        mRecognizeStateListener, mAudioRecognizeConfiguration
                    )
                }.subscribeOn(Schedulers.io()).subscribe()
                true
            } ?: false
            // b is true whenever a client existed, so the listening animation plays as soon as the
            // start has been queued, before recording is confirmed.
            if (b) {
                lottieViewVoice.visibility = View.VISIBLE
                lottieViewVoice.setAnimation("voice/voice_state_one.json")
                lottieViewVoice.playAnimation()
            }
        }
    }

    private class RecognizeResultListener(private val fragment: VoiceSearchFragment) :
        AudioRecognizeResultListener {
        /**
         * 识别失败回调
         *
         * @param request     识别请求
         * @param clientException 客户端异常
         * @param serverException 服务端异常
         * @param response    服务端返回的错误信息
         *
         */
        override fun onFailure(
            request: AudioRecognizeRequest?,
            clientException: ClientException?,
            serverException: ServerException?,
            response: String?,
        ) {
            response?.let {
                AppLogger.logWithoutTag(3, fragment.TAG, "onFailure response.. :$response")
            }
            clientException?.let {
                AppLogger.logWithoutTag(3, fragment.TAG, "onFailure..clientException:$clientException")
            }
            serverException?.let {
                AppLogger.logWithoutTag(3, fragment.TAG, "onFailure..serverException:$serverException")
            }
            // UI thread: the result text is cleared, and the response is parsed only to choose a
            // log line. Neither branch changes the views or starts another session.
            fragment.activity?.runOnUiThread {
                fragment.recognizedText = ""
                //4002代表鉴权失败
                val failureResponse = JsonConverter().fromJson(response, FailureResponse::class.java)
                if (failureResponse?.code == 4002) {
                    AppLogger.logWithoutTag(3, fragment.TAG, "鉴权失败 refreshTcApiInfo")
                } else {
                    AppLogger.logWithoutTag(
                        3,
                        fragment.TAG,
                        "识别状态：失败,  searchVoiceView.stopAnim  state:SearchVoiceView.STATE_ERROR"
                    )
                }
            }
        }

        /**
         * 语音流分片识别成功（只返回分片结果）
         *
         * @param request     识别请求
         * @param result      响应数据
         * @param seq         语音流分片序列
         */
        override fun onSegmentSuccess(
            request: AudioRecognizeRequest?,
            result: AudioRecognizeResult?,
            seq: Int,
        ) {
            AppLogger.logWithoutTag(3, fragment.TAG, "语音流on segment success")
            result?.let {
                AppLogger.logWithoutTag(
                    3,
                    fragment.TAG,
                    "语音流segment seq =$seq" +
                            "voiceid =" + it.voiceId +
                            "result = " + it.text +
                            "startTime =" + it.startTime +
                            "endTime = " + it.endTime
                )
                AppLogger.logWithoutTag(
                    3,
                    fragment.TAG,
                    "语音流segment success..   ResultJson =" + it.resultJson
                )
            }
        }

        /**
         * 分片识别成功（回调分片后整句的识别结果）
         *
         * @param request     识别请求
         * @param result      响应数据
         * @param seq         语音片序列
         */
        override fun onSliceSuccess(
            request: AudioRecognizeRequest?,
            result: AudioRecognizeResult?,
            seq: Int,
        ) {
            AppLogger.logWithoutTag(3, fragment.TAG, "分片on slice success..")
            result?.let {
                AppLogger.logWithoutTag(
                    3,
                    fragment.TAG, "分片slice seq =$seq" +
                            "voiceid =" + it.voiceId +
                            "result = " + it.text +
                            "startTime =" + it.startTime +
                            "endTime = " + it.endTime
                )
                AppLogger.logWithoutTag(
                    3,
                    fragment.TAG,
                    "分片on slice success..   ResultJson =" + it.resultJson
                )
                // The view update is posted to the UI thread. The stop call below runs directly on
                // the callback's thread.
                fragment.activity?.runOnUiThread {
                    applyResultText(it.text)
                }
                fragment.aaiClient?.let { client ->
                    //判断识别到了语音
                    if (StringUtils.isNotEmpty(it.text)) {
                        client.stopAudioRecognize()
                    }
                }
            }
        }

        private fun applyResultText(result: String) {
            // The tip text shows the recognized words. The hint group is hidden once text is
            // present, and the animation switches to the second state.
            fragment.recognizedText = result
            fragment.setTipText(fragment.recognizedText)
            if (fragment.group_tip.visibility == View.VISIBLE &&
                !fragment.recognizedText.isNullOrEmpty()
            ) {
                fragment.group_tip.visibility = View.GONE
            }
            fragment.context?.let {
                fragment.textViewTip.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.color_333332
                    )
                )
            }
            fragment.lottieViewVoice.setAnimation("voice/voice_state_two.json")
            fragment.lottieViewVoice.playAnimation()
        }

        /**
         * 识别正确结束后回调
         *
         * @param request 识别请求
         * @param response 服务端的返回结果
         */
        override fun onSuccess(request: AudioRecognizeRequest?, response: String?) {
            AppLogger.logWithoutTag(3, fragment.TAG, "识别结束, onSuccess..")
            AppLogger.logWithoutTag(3, fragment.TAG, "识别结束, result = $response")
            // The response is shown and recognizedText is cleared again. A non-empty response
            // cancels the silence timer and searches with the tip's current text. Because
            // setTipText ignores empty input, that text equals the response in this branch.
            fragment.activity?.runOnUiThread {
                applyResultText(response ?: "")
                fragment.recognizedText = ""
                //识别到内容后用提示文字发起搜索
                if (StringUtils.isNotEmpty(response)) {
                    fragment.disposeTimer(fragment.timeoutDisposable)
                    fragment.searchViewModel.search(fragment.textViewTip.text.toString(), true)
                    // The search view model gets a count value of 3 for each voice-triggered
                    // search.
                    fragment.searchViewModel.count.value = 3
                }
            }
        }
    }

    private class RecognizeStateListener(private val fragment: VoiceSearchFragment) :
        AudioRecognizeStateListener {
        /**
         * 静音检测超时回调
         */
        override fun onSilentDetectTimeOut() {
            AppLogger.logWithoutTag(3, fragment.TAG, "onSilentDetectTimeOut..静音回调")
        }

        override fun onStartRecord(request: AudioRecognizeRequest?) {
            AppLogger.logWithoutTag(3, fragment.TAG, "onStartRecord..")
            // The flag is set on the callback thread so a concurrent startVoiceSearch sees it.
            // Only the visibility change is posted to the UI thread.
            fragment.isRecording = true
            fragment.activity?.runOnUiThread {
                fragment.group_tip.visibility = View.VISIBLE
            }
        }

        override fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int) {
            AppLogger.logWithoutTag(3, fragment.TAG, "onVoiceVolume..volume：$volume")
        }

        override fun onStopRecord(request: AudioRecognizeRequest?) {
            AppLogger.logWithoutTag(3, fragment.TAG, "onStopRecord..")
            // Clearing the flag allows the next startVoiceSearch, from retry or onResume, to begin
            // a new session.
            fragment.isRecording = false
        }

        override fun onNextAudioData(audioDatas: ShortArray?, readBufferLength: Int) {
            AppLogger.logWithoutTag(3, fragment.TAG, "AudioRecognizeStateListener onNextAudioData")
        }
    }
}
