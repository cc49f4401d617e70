/*
 * Base for the app's activities that caps the font scale when the base context is attached,
 * installs FontLayoutFactory as the layout inflater's factory, makes the status bar transparent,
 * and reports a page view on each resume. Subclasses supply the page id through getTrackId and may
 * attach an extra parameter with setTrackParam. The factory gets localClassName, and onDestroy
 * removes that same key from FontTextViewRepository.
 */
package dalsanex.ixrovik.elder.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat
import app.stat.StatReporter
import app.util.StringUtils
import dalsanex.ixrovik.core.font.FontLayoutFactory
import dalsanex.ixrovik.core.font.FontTextViewRepository

/**
 * 所有Activity的基类，主要负责统一处理以下几块功能:<br></br>
 * <pre>
 * 1：限制字体缩放比例
 * 2：沉浸式状态栏
 * 3：页面统计
</pre> *
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Not cleared after reporting, so the same parameter goes with every later resume until it is
     * replaced.
     */
    private var trackParam: String? = null

    override fun attachBaseContext(newBase: Context?) {
        var newBase = newBase
        var updatedConfig: Configuration? = null
        val config = if (newBase != null) newBase.resources?.configuration else null
        if (config != null) {
            // 设置最大字体系数
            val maxFontScale = 1.2f
            // Only a larger scale is replaced: with fontScale 1.3 a copied Configuration gets 1.2
            // and a new context is built from it, while 1.1 or a null context passes through
            // unchanged.
            if (config.fontScale > maxFontScale) {
                updatedConfig = Configuration(config)
                updatedConfig.fontScale = maxFontScale
                newBase = newBase?.createConfigurationContext(updatedConfig)
            }
        }
        super.attachBaseContext(newBase)
    }

    /**
     * A null or empty result skips the page report in trackPage.
     */
    abstract fun getTrackId(): String?

    fun setTrackParam(params: String) {
        this.trackParam = params
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarDark(true)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Does nothing below API 23; otherwise it replaces all system UI flags, and isDark adds the
     * light-status-bar flag (dark icons) to the sticky immersive, fullscreen-layout and
     * stable-layout flags that both branches set.
     */
    fun setStatusBarDark(isDark: Boolean) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            decorView.systemUiVisibility = if (isDark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE else View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /** 上报页面  */
    fun trackPage() {
        try {
            val className = javaClass.simpleName
            val trackId = getTrackId()
            // The log line below is written even when the report is skipped, and any exception is
            // swallowed so tracking cannot break onResume.
            if (StringUtils.isNotEmpty(trackId)) {
                StatReporter.reportPage(trackId!!, trackParam)
            }
            Log.i("trackIdTest===", "track_class = $className | trackId = $trackId | param = ${trackParam ?: ""}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = layoutInflater
        val className = this.localClassName
        val factory2 = FontLayoutFactory(inflater, className, delegate)
        // Set before super.onCreate, where AppCompat installs its own factory only if none is
        // present, so this one takes the inflater's factory slot.
        LayoutInflaterCompat.setFactory2(layoutInflater, factory2)
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        FontTextViewRepository.getInstance().remove(this.localClassName)
    }

    override fun onResume() {
        super.onResume()
        trackPage() // 统计页面
    }

}
