/*
 * Fetches the remote online config and saves it in the "app_elder_online_config" SharedPreferences
 * file that OnlineConfigStore reads. run() fetches first, and only a status-0 result clears the
 * stored values. It then writes config_last_version and each list entry as a string.
 */
package app.onlineconfig

import android.content.Context
import dalsanex.ixrovik.core.onlineconfig.model.ConfigParamItem
import dalsanex.ixrovik.core.onlineconfig.model.DataResult
import http.HttpClients
import util.json.JsonConverter
import com.google.gson.reflect.TypeToken

class ConfigSyncTask(private val appContext: Context) : Runnable {

    /**
     * A null or empty response, or a failed parse, yields a fresh DataResult(), so run() never
     * handles null and relies on its status alone.
     */
    private fun fetchRemoteConfig(): DataResult<ConfigParamItem> {
        val response = HttpClients.post()
            .url(ConfigUrls.getConfigUrl())
            .build()
            .execute()

        var result: DataResult<ConfigParamItem>? = null
        if (response != null && response.isNotEmpty()) {
            result = JsonConverter().fromJsonType(response, ConfigResultType().type) as DataResult<ConfigParamItem>?
        }
        return result ?: DataResult()
    }

    override fun run() {
        val prefs = appContext.getSharedPreferences("app_elder_online_config", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        val result = fetchRemoteConfig()

        // Only a successful response replaces the stored config
        if (result.status == 0) {
            // The clear is applied immediately, before any new values are put.
            editor.clear().apply()
            editor.putLong("config_last_version", result.version)

            // Each entry's key becomes a preference key holding its value as a string.
            result._list.forEach { entry ->
                editor.putString(entry.key, entry.value)
            }
        }
        editor.apply()
    }

    class ConfigResultType : TypeToken<DataResult<ConfigParamItem>>()
}
