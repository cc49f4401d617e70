/*
 * Lets the user pick one of three font scales and shows which one is active. onCreate binds the
 * five buttons, reads the saved scale from the app_elder_settings preferences and passes it to
 * selectFontSize, which marks the matching button without applying anything. Clicks go through
 * onClick to applyFontSize with autoFont true, which relabels the three size buttons and hands the
 * new scale to FontSizeManager. Both paths overwrite the shared fontScale field, and this class
 * never writes the preference itself.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.prefs.SharedPrefs
import dalsanex.ixrovik.core.font.FontSizeManager
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity

class FontSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * After onCreate this holds one of 1.12, 1.0 or 0.9, because selectFontSize always maps the
     * stored value onto one of the three size branches.
     */
    private var fontScale: Float = 1.0f
    lateinit var btnUseSystemFont: TextView
    lateinit var btnUseLRTSFont: TextView
    lateinit var btnUseXLFontSize: TextView
    lateinit var btnUseLFontSize: TextView
    lateinit var btnUseMFontSize: TextView

    override fun getTrackId(): String {
        return "DN8"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_font)
        btnUseSystemFont = findViewById(R.id.btn_use_system_font)
        btnUseLRTSFont = findViewById(R.id.btn_use_lrts_font)
        btnUseXLFontSize = findViewById(R.id.btn_use_xl_font_size)
        btnUseLFontSize = findViewById(R.id.btn_use_l_font_size)
        btnUseMFontSize = findViewById(R.id.btn_use_m_font_size)
        btnUseSystemFont.setOnClickListener(this)
        btnUseLRTSFont.setOnClickListener(this)
        btnUseXLFontSize.setOnClickListener(this)
        btnUseLFontSize.setOnClickListener(this)
        btnUseMFontSize.setOnClickListener(this)
        fontScale = SharedPrefs.getFloat2(
            "app_elder_settings", "font_size",
            1.0f
        )
        selectFontSize(fontScale)
    }

    /**
     * Maps a stored scale to a button by exact float equality: 1.12 selects XL, 0.9 selects M, and
     * any other value, such as 1.0 or 1.05, falls back to L. Passing false leaves FontSizeManager
     * untouched, so opening the screen only redraws the buttons.
     */
    private fun selectFontSize(value: Float) {
        // 未启用、使用系统字体
        applyFontSize(R.id.btn_use_system_font, false)
        // 根据保存的缩放值选中对应字号
        applyFontSize(
            if (value == 1.12f) R.id.btn_use_xl_font_size else if (value == 0.9f) R.id.btn_use_m_font_size else R.id.btn_use_l_font_size,
            false
        )
    }

    override fun onClick(v: View?) {
        if (v == null) return
        applyFontSize(v.id, true)
    }

    /**
     * Disables the chosen size button and gives it the in-use label, enables the other two with
     * the use-now label, and sets fontScale. Ids with no branch, including both font buttons,
     * reach the empty else and change nothing.
     */
    private fun applyFontSize(viewId: Int, autoFont: Boolean) {
        when (viewId) {
            R.id.btn_use_xl_font_size -> {
                btnUseXLFontSize.isEnabled = false
                btnUseXLFontSize.text = "正在使用"
                btnUseLFontSize.isEnabled = true
                btnUseLFontSize.text = "立即使用"
                btnUseMFontSize.isEnabled = true
                btnUseMFontSize.text = "立即使用"
                fontScale = 1.12f
                if (autoFont) FontSizeManager.getInstance().setFontScale(fontScale)
            }

            R.id.btn_use_m_font_size -> {
                btnUseXLFontSize.isEnabled = true
                btnUseXLFontSize.text = "立即使用"
                btnUseLFontSize.isEnabled = true
                btnUseLFontSize.text = "立即使用"
                btnUseMFontSize.isEnabled = false
                btnUseMFontSize.text = "正在使用"
                fontScale = 0.90f
                if (autoFont) FontSizeManager.getInstance().setFontScale(fontScale)
            }

            R.id.btn_use_l_font_size -> {
                btnUseXLFontSize.isEnabled = true
                btnUseXLFontSize.text = "立即使用"
                btnUseLFontSize.isEnabled = false
                btnUseLFontSize.text = "正在使用"
                btnUseMFontSize.isEnabled = true
                btnUseMFontSize.text = "立即使用"
                fontScale = 1.0f
                if (autoFont) FontSizeManager.getInstance().setFontScale(fontScale)
            }

            else -> {}
        }
    }
}
