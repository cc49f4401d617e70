/*
 * Supplies download settings and a file path to the download library through DownloadCallback.
 * getFilePath maps a DownloadAudioBean to entity parameters and passes them to fetchEntityPath.
 * fetchEntityPath posts them to the URL from EntityPathUrl and returns the first path in the
 * reply, or null. The other overrides read login state, the user agent, online config or the user
 * id. onActionReceived renames broadcast actions with the app's package prefix.
 */
package download

import android.content.Context
import android.content.Intent
import app.download.callback.DownloadCallback
import app.elder.account.Account
import app.onlineconfig.OnlineConfigStore
import app.util.StringUtils
import app.util.UserAgentUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.EntityPath
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import http.HttpClients
import java.util.TreeMap
import util.IntParser

class DownloadPathProvider : DownloadCallback {

    private fun fetchEntityPath(
        entityId: Long,
        entityType: Int,
        opType: Int,
        sections: List<Long>,
        type: Int,
        lastPath: String?
    ): String? {
        // TreeMap keeps the parameters sorted by key; sections is sent as a JSON array, e.g.
        // listOf(5L) becomes [5].
        val params = TreeMap<String, String>()
        params["entityId"] = entityId.toString()
        params["entityType"] = entityType.toString()
        params["opType"] = opType.toString()
        params["sections"] = Gson().toJson(sections)
        params["type"] = type.toString()
        // lastPath is sent only when StringUtils.isNotEmpty accepts it; otherwise the key is
        // absent.
        if (StringUtils.isNotEmpty(lastPath)) {
            params["lastPath"] = lastPath!!
        }

        val response = HttpClients.post().url(EntityPathUrl.entityPathUrl()).params(params).build().execute()
        if (StringUtils.isNotEmpty(response)) {
            try {
                val result: DataResult<List<EntityPath>>? = Gson().fromJson(
                    response,
                    object : TypeToken<DataResult<List<EntityPath>>>() {}.type
                )
                // Only status 0 with a non-empty data list yields a path, the first entry's; any
                // other reply, a parse exception or an empty response gives null.
                if (result != null && result.status == 0) {
                    val entityPaths = result.data
                    return if (!entityPaths.isNullOrEmpty()) entityPaths[0].path else null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return null
    }

    override fun isNotificationEnabled(): Boolean {
        return Account.isLoggedIn()
    }

    override fun getChannelId(): String? {
        return UserAgentUtils.getUserAgent(MainApplication.application)
    }

    override fun isForeground(): Boolean {
        // True when the config value, parsed by IntParser with 1 as its second argument, equals 1.
        return if (IntParser.parseInt(
                OnlineConfigStore.getConfigValue(
                    MainApplication.application,
                    "elder_encrypt_download_file"
                ), 1
            ) == 1
        ) {
            true
        } else {
            false
        }
    }

    override fun getFilePath(bean: DownloadAudioBean): String? {
        val section = mutableListOf<Long>()
        val entityId: Long
        val entityType: Int
        val opType: Int
        // Type 0 sends audioSection with entity type 3 and op type 1; any other type sends audioId
        // with 2 and 0. E.g. type 0, audioSection 5, parentId 100 posts entityId 100 and sections
        // [5].
        if (bean.type == 0) {
            section.add(bean.audioSection.toLong())
            entityId = bean.parentId
            entityType = 3
            opType = 1
        } else {
            section.add(bean.audioId)
            entityId = bean.parentId
            entityType = 2
            opType = 0
        }
        return fetchEntityPath(entityId, entityType, opType, section, 1, bean.audioUrl)
    }

    override fun getDelayMillis(): Long {
        return Account.getUserId()
    }

    override fun onActionReceived(context: Context, action: Int, intent: Intent) {
        // Other actions leave the intent's action untouched.
        if (action == downloadingAction()) {
            intent.action = context.packageName + ".action.download.downloading"
        } else if (action == downloadedAction()) {
            intent.action = context.packageName + ".action.download.downloaded"
        }
    }
}
