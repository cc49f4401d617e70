/*
 * Shows four playback switches, each tied to a preference key and default: auto next (true),
 * continue last (false), network notice (true) and headset pause (true). onCreate attaches a
 * change listener to each switch that saves its new state, then binds each switch to its stored
 * value. Tapping a row goes through onClick to toggleSwitchSetting instead. A switch's key and
 * default appear both in bindSwitchSetting and in onClick and must stay identical in both places.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.settings.base.BaseSwitchButtonSettingActivity
import dalsanex.ixrovik.elder.utils.AppSettings
import dalsanex.ixrovik.elder.view.SettingSwitchItemView

class PlayerSettingActivity : BaseSwitchButtonSettingActivity(), View.OnClickListener {
    private lateinit var autoNextSetting: SettingSwitchItemView
    private lateinit var autoPlaySetting: SettingSwitchItemView
    private lateinit var networkNotifySetting: SettingSwitchItemView
    private lateinit var headsetSetting: SettingSwitchItemView

    override fun getTrackId(): String {
        return "DN6"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_player)
        autoNextSetting = findViewById(R.id.setting_player_auto_next)
        autoPlaySetting = findViewById(R.id.setting_player_auto_play)
        networkNotifySetting = findViewById(R.id.setting_player_network_notify)
        headsetSetting = findViewById(R.id.setting_player_headset)
        autoNextSetting.setOnClickListener(this)
        autoPlaySetting.setOnClickListener(this)
        networkNotifySetting.setOnClickListener(this)
        headsetSetting.setOnClickListener(this)
        // Each listener saves under the same key that bindSwitchSetting reads for that switch
        // further down.
        autoNextSetting.setCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            saveSwitchSetting(
                "setting_play_auto_next", isChecked
            )
        }
        autoPlaySetting.setCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            saveSwitchSetting(
                "setting_play_continue_last", isChecked
            )
        }
        networkNotifySetting.setCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            saveSwitchSetting(
                "setting_play_net_notice", isChecked
            )
            // Reads the value that was just saved back from app_elder_settings, so the save must
            // come first. When the notice is on, the remembered allow choice is reset to false and
            // the show time to -1.
            if (SharedPrefs.getBoolean2(
                    "app_elder_settings",
                    "setting_play_net_notice", true
                )
            ) {
                AppSettings.putBoolean("setting_play_notice_cur_or_all_allow", false)
                AppSettings.putLong("setting_play_notice_show_time", -1L)
            }
        }

        headsetSetting.setCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            saveSwitchSetting(
                "setting_play_headset_pause", isChecked
            )
        }

        bindSwitchSetting(
            autoNextSetting, "setting_play_auto_next",
            true
        )
        bindSwitchSetting(
            autoPlaySetting,
            "setting_play_continue_last", false
        )
        bindSwitchSetting(
            networkNotifySetting,
            "setting_play_net_notice", true
        )
        bindSwitchSetting(
            headsetSetting,
            "setting_play_headset_pause", true
        )
    }

    /**
     * Handles taps on a whole item row; any id not listed here is ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.setting_player_auto_next -> toggleSwitchSetting(
                autoNextSetting, "setting_play_auto_next",
                true
            )

            R.id.setting_player_auto_play -> toggleSwitchSetting(
                autoPlaySetting,
                "setting_play_continue_last", false
            )

            R.id.setting_player_headset -> toggleSwitchSetting(
                headsetSetting,
                "setting_play_headset_pause", true
            )

            R.id.setting_player_network_notify -> toggleSwitchSetting(
                networkNotifySetting,
                "setting_play_net_notice", true
            )
        }
    }
}
