/*
 * Shows one privacy switch for recommendations, stored under setting_privacy_recommend with a
 * default of true. The switch is bound to its stored value first and then given a listener that
 * saves and broadcasts each change, while a tap on the row toggles it through onClick.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.settings.base.BaseSwitchButtonSettingActivity
import dalsanex.ixrovik.elder.view.SettingSwitchItemView
import event.RefreshEventBus

class PrivacySettingActivity : BaseSwitchButtonSettingActivity(), View.OnClickListener {
    private lateinit var recommendSetting: SettingSwitchItemView

    override fun getTrackId(): String {
        return "DN3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_privacy)
        recommendSetting = findViewById(R.id.setting_privacy_recommend)
        bindSwitchSetting(recommendSetting, "setting_privacy_recommend", true)
        recommendSetting.setCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            saveSwitchSetting("setting_privacy_recommend", isChecked)
            // Reads the saved value back and inverts it, so turning the switch off posts true to
            // RefreshEventBus and turning it on posts false.
            val recommendOff =
                !SharedPrefs.getBoolean2(
                    "app_elder_settings",
                    "setting_privacy_recommend", true
                )
            RefreshEventBus.refreshEvent().setValue(recommendOff)
        }
        recommendSetting.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        if (v.id == R.id.setting_privacy_recommend) {
            toggleSwitchSetting(recommendSetting, "setting_privacy_recommend", true)
        }
    }
}
