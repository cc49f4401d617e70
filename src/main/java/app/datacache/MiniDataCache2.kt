/*
 * Stores any response string in a key-value cache table under a caller-given key, stamped with the
 * value getElapsedMinutes returns for a configured number of hours. read returns the stored string
 * only while the current stamp still equals the stored one, unless the caller allows expired data.
 */
package app.datacache

import app.onlineconfig.OnlineConfigStore
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.MiniDataCache
import dalsanex.ixrovik.elder.utils.getElapsedMinutes
import cache.ResponseCache

class MiniDataCache2(
    private val cacheKey:String,
    private val validHours:Float
):ResponseCache {

    companion object Factory{
        /**
         * A config value that doesn't parse as a float falls back to 24 hours.
         */
        fun create(key: String, onlineConfigKey:String = "elder_page_cache_valid_time"):MiniDataCache2{
            val configValue = OnlineConfigStore
                .getConfigValue(MainApplication.getApplication(), onlineConfigKey)
            val hours = configValue.let {
                it.toFloatOrNull()
            } ?: 24.0f

            return MiniDataCache2(key, hours)
        }
    }

    override fun read(allowExpired: Boolean): String? {
        val dao = AppDataBaseManager.getDatabase().cacheDao()
        val cache = dao.query(cacheKey)
        return if (cache != null && (
                    allowExpired ||
                            getElapsedMinutes(validHours) == cache.version
                    )
        ) {
            cache.jsonData
        } else null
    }

    override fun write(json: String?) {
        val minutes = getElapsedMinutes(validHours)
        val dao = AppDataBaseManager.getDatabase().cacheDao()
        // Every write is stored without checking its content, including a null string.
        dao.insert(MiniDataCache(cacheKey,json,minutes))
    }
}
