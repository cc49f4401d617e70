/*
 * Supplies the auto-next flag from the "setting_play_auto_next" key of the "app_elder_settings"
 * preferences, with true passed as the default.
 */
package dalsanex.ixrovik.elder.mediaplayer;

import app.prefs.SharedPrefs;
import app.playerapi.AutoNextProvider;

public final class AutoNextSetting implements AutoNextProvider {
    @Override
    public boolean isAutoNext() {
        return SharedPrefs.INSTANCE.getBoolean2("app_elder_settings",
                "setting_play_auto_next", true);
    }
}
