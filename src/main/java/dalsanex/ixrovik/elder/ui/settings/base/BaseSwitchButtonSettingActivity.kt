/*
 * Gives settings screens helpers that keep a SettingSwitchItemView in step with a boolean stored
 * under a key in the app_elder_settings preferences; these screens report no tracking id.
 */
package dalsanex.ixrovik.elder.ui.settings.base

import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.view.SettingSwitchItemView

open class BaseSwitchButtonSettingActivity : BaseActivity() {
    override fun getTrackId(): String? = null

    protected fun bindSwitchSetting(switchItemView: SettingSwitchItemView, key: String, defaultValue: Boolean) {
        switchItemView.isChecked = SharedPrefs.getBoolean2("app_elder_settings", key, defaultValue)
    }

    /**
     * Toggles from the stored value, not from the switch's shown state. For example, with no
     * stored value and defaultValue true, nextValue is false, which is saved and then shown.
     */
    protected fun toggleSwitchSetting(switchItemView: SettingSwitchItemView, key: String, defaultValue: Boolean) {
        val nextValue = !SharedPrefs.getBoolean2("app_elder_settings", key, defaultValue)
        SharedPrefs.putBoolean("app_elder_settings", key, nextValue)
        switchItemView.isChecked = nextValue
    }

    protected fun saveSwitchSetting(key: String, value: Boolean) {
        SharedPrefs.putBoolean("app_elder_settings", key, value)
    }
}
