/*
 * Reads strings from the prefs file ConfigSyncTask fills, returning "" for missing keys, and
 * starts that sync on a new thread.
 */
package app.onlineconfig

import android.content.Context
import android.content.SharedPreferences

object OnlineConfigStore {
    private var prefs: SharedPreferences? = null

    fun getConfigValue(context: Context, param: String): String {
        if (prefs == null) {
            // The prefs object is cached from the first context passed; later contexts are not
            // used to open it.
            prefs = context.getSharedPreferences("app_elder_online_config", Context.MODE_PRIVATE)
        }
        return prefs?.getString(param, "") ?: ""
    }

    fun fetchConfigAsync(context: Context) {
        Thread(ConfigSyncTask(context)).start()
    }
}
