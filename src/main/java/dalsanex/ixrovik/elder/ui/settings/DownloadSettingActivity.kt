/*
 * Settings screen with a Wi-Fi-only download switch, stored under setting_download_with_only_wifi
 * with a default of true, and an item showing the download folder. Both the item click and the
 * switch's change listener go through the base class's switch helpers under the same key.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.os.Bundle
import android.view.View
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.settings.base.BaseSwitchButtonSettingActivity
import dalsanex.ixrovik.elder.view.SettingSwitchItemView
import app.prefs.SharedPrefs
import util.PathUtils

/**
 * 下载设置。
 */
class DownloadSettingActivity : BaseSwitchButtonSettingActivity(),
    View.OnClickListener {
    /**
     * Reads the path from the app_elder_settings store and falls back to
     * PathUtils.getDownloadsPath() when nothing is saved.
     */
    private fun getDownloadPath() : String {
        return SharedPrefs.getString2(
            "app_elder_settings",
            "setting_download_path", PathUtils.getDownloadsPath()
        )
    }

    private lateinit var wifiOnlySwitch: SettingSwitchItemView

    override fun getTrackId(): String {
        return "DN7"
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.setting_download_with_only_wifi -> {
                toggleSwitchSetting(wifiOnlySwitch, "setting_download_with_only_wifi", true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_download)

        wifiOnlySwitch = findViewById(R.id.setting_download_with_only_wifi)
        // Shows the stored value, defaulting to true. The listener below writes each later change
        // back under the same key.
        bindSwitchSetting(wifiOnlySwitch, "setting_download_with_only_wifi", true)
        wifiOnlySwitch.setCheckedChangeListener { _, isChecked
            -> saveSwitchSetting("setting_download_with_only_wifi", isChecked)
        }

        wifiOnlySwitch.setOnClickListener(this)

        // The longer prefix is stripped first, so /storage/emulated/0/Download becomes /Download.
        // The reverse order would leave /0/Download.
        findViewById<SettingSwitchItemView>(R.id.setting_download_path)
            .setDescText(
                getDownloadPath()
                .replace("/storage/emulated/0", "")
                .replace("/storage/emulated", "")
            )
    }
}
