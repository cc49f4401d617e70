/*
 * Splash screen that shows a welcome image chosen by screen aspect ratio, waits until
 * PermissionHelper reports the permissions granted, then starts background initialisation on an IO
 * thread and posts a one-second delayed message to MainHandler. The handler opens GuideActivity or
 * HomeActivity, or HomeActivity with the launch URI when the activity was opened by a VIEW intent,
 * and finishes the splash. The canNavigate flag lets this run once per arming, and onDestroy drops
 * any pending message so no jump happens after the activity is gone.
 */
package dalsanex.ixrovik.elder.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import app.onlineconfig.OnlineConfigStore
import app.prefs.SharedPrefs
import app.stat.StatReporter
import app.strategy.StrategyRepository
import util.AppUtils
import util.IntParser
import dalsanex.ixrovik.dns.DnsManager
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.gudie.GuideActivity
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import dalsanex.ixrovik.elder.utils.DeviceInfoUploader
import dalsanex.ixrovik.elder.utils.MainProcessLifecycleObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import logging.JumpLogger
import deviceid.DeviceInfoManager
import dns2.configure
import config.AppInfo
import java.lang.ref.WeakReference
import io.reactivex.schedulers.Schedulers
import permission.PermissionHelper

class LogoActivity : BaseActivity(), PermissionHelper.Callback {

    /**
     * Cleared by goNextOnce so the permission callback and onCreate cannot both schedule a jump;
     * onStop may set it back.
     */
    private var canNavigate = true
    override fun onPermissionGranted() {
        goNextOnce()
    }
    class MainHandler(logoActivity: LogoActivity) : Handler(Looper.getMainLooper()) {
        /**
         * Held weakly so a delayed message does not keep a destroyed activity alive; if it was
         * collected, the message is ignored.
         */
        private val activityRef: WeakReference<LogoActivity> = WeakReference(logoActivity)

        private fun shouldShowGuide(): Boolean {
            val prefs = "app_elder_preferences"
            val key = "gudie_show_version"
            val showVersion = SharedPrefs.getInt2(prefs, key, 0)
            // The stored version defaults to 0, so on a first install the guide shows; once a
            // value at or above versionCode is stored, Home opens directly.
            return showVersion < AppInfo.versionCode()
        }

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                when (msg.what) {
                    100 -> {
                        val intent = if (shouldShowGuide()) {
                            Intent(activity, GuideActivity::class.java)

                        } else {
                            Intent(activity, HomeActivity::class.java)
                        }
                        activity.startActivity(intent)
                        activity.finish()
                    }
                    // Deep-link case: msg.obj is the intent's data URI, passed on as its string
                    // form under the "uri" extra; the guide check is skipped here.
                    101 -> {
                        val bundle = Bundle().apply {
                            putString("uri", msg.obj?.toString())
                        }
                        val intent1 = Intent(activity,HomeActivity::class.java)
                        intent1.putExtras(bundle)
                        activity.startActivity(intent1)
                        activity.finish()
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    private lateinit var mHandler:  MainHandler

    override fun getTrackId(): String? = null

    companion object {
        private var initialized = false
        /**
         * Runs on the IO scheduler; a failure in device-info setup is only logged so that strategy
         * prefetch, config fetch, stat flush and the DNS setting still run afterwards.
         */
        private fun initInBackground(activity: LogoActivity, emitter: ObservableEmitter<Any>) {
            AppUtils.init()
            try {
                val devices = ""
                DeviceInfoManager.getInstance().init(DeviceInfoUploader(), devices)
            } catch (e: Exception) {
                JumpLogger.d("init Device Info exception:$e")
            }
            StrategyRepository.prefetchStrategies(activity)
            OnlineConfigStore.fetchConfigAsync(activity)
            StatReporter.flush()
            activity.applyDnsSetting()
        }

    }

    private fun getWelcomeBackground(): Int {
        val dm = resources.displayMetrics
        val ratio = (dm.widthPixels.toFloat() / dm.heightPixels).toDouble()
        // Width over height picks the image: 1080x2340 gives about 0.46, the first image;
        // 1080x1920 gives 0.5625, inside the inclusive 0.53 to 0.66 range; 1536x2048 gives 0.75,
        // the last.
        return when {
            ratio < 0.53 -> R.drawable.img_welcome_bg_1242x2688
            ratio in 0.53..0.66 -> R.drawable.img_welcome_bg_1080x1920
            else -> R.drawable.img_welcome_bg_1536x2048
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mHandler = MainHandler(this)
        findViewById<ImageView>(R.id.logo)?.setImageResource(getWelcomeBackground())
        // 权限检查
        if (PermissionHelper.hasPermissions(this)) {
            goNextOnce()
        } else {
            PermissionHelper.requestPermissions(this)
        }
    }

    private fun goNextOnce() {
        if (!canNavigate) return
        canNavigate = false
        // 后台初始化，并延迟一段时间再跳转
        scheduleJump()
        if (!initialized) initialized = true
    }

    private fun scheduleJump() {
        val bgTask: Observable<Any> = Observable.create { emitter ->
            initInBackground(this, emitter)
        }
        // Subscribed without keeping the Disposable, so the task is not cancelled by onDestroy;
        // the emitter is passed along but never signalled.
        bgTask.subscribeOn(Schedulers.io()).subscribe()
        // 继续延迟跳转逻辑
        val action = intent.action
        val data = intent.data
        // Both a URI and the VIEW action are needed for the deep-link message; otherwise the plain
        // jump is posted with the same delay.
        if (data != null && Intent.ACTION_VIEW == action) {
           val message =  Message()
            message.what = 101
            message.obj = data
            mHandler.sendMessageDelayed(message, 1000)
        } else {
            mHandler.sendEmptyMessageDelayed(100, 1000)
        }
    }
    private fun applyDnsSetting(){
        // The config value is parsed with 0 as the fallback argument; a result of 0 calls
        // configure(false), and any other number, such as 1, calls configure(true).
        val disableDns = IntParser.parseInt(
            OnlineConfigStore.getConfigValue(
                MainApplication.getInstance(),
                "elder_use_dns_change"
            ), 0
        ) == 0
        DnsManager.configure(!disableDns)
    }

    override fun onDestroy() {
        if (::mHandler.isInitialized) {
            mHandler.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    override fun onStop() {
        // While MainProcessLifecycleObserver.started is false, navigation is re-armed so a later
        // goNextOnce call can schedule a jump again.
        if(!MainProcessLifecycleObserver.started){
            canNavigate = true
        }
        super.onStop()
    }


}
