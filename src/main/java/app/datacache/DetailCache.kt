/*
 * Caches a book-detail JSON response in a database row keyed by 0 and the detail id, as a
 * ResponseCache. The factory reads the validity window in hours from online config. Both read and
 * write use the value getElapsedMinutes gives for that window: write stores it, and read compares
 * against it, so a row counts as fresh only while that value is unchanged. Writes keep only
 * responses whose parsed status is 0.
 */
package app.datacache

import app.onlineconfig.OnlineConfigStore
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.ResourceDetailCache
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.detail.model.BookDetailPageModel
import dalsanex.ixrovik.elder.utils.getElapsedMinutes
import cache.ResponseCache
import com.google.gson.reflect.TypeToken
import util.json.JsonConverter

// 详情内容缓存
class DetailCache (
    private val detailId: Long,
    private val validHours:Float
):ResponseCache {

    companion object Factory{
        /**
         * A config value that doesn't parse as a float, such as "abc", gives 24 hours, while "1.5"
         * gives 1.5.
         */
        fun create(detailId: Long, onlineConfigKey:String = "elder_page_cache_valid_time"): DetailCache{
            val configValue = OnlineConfigStore
                .getConfigValue(MainApplication.getApplication(), onlineConfigKey)
            val hours = configValue.let {
                it.toFloatOrNull()
            } ?: 24.0f
            return DetailCache( detailId, hours)
        }
    }

    override fun read(allowExpired: Boolean): String? {
        val version = getElapsedMinutes(validHours)
        val recordCache = AppDataBaseManager.getDatabase().resourceDetailDao()
            .findByEntity(0, detailId)?:return null

        // allowExpired skips both the version check and the null-json check, so it can return a
        // stored null.
        return if (allowExpired ||
            (recordCache.json != null && recordCache.version == version)){
            recordCache.json
        } else null
    }

    override fun write(json: String) {
        val dataResult = JsonConverter().fromJsonType(
            json, DetailTypeToken().type
        ) as DataResult<BookDetailPageModel>?

        if (dataResult == null || dataResult.status != 0  ) {
            // A failed parse or a nonzero status leaves the existing row untouched.
            return
        }

        val version = getElapsedMinutes(validHours)
        // The 0 here matches the 0 passed to findByEntity(), so reads find this row.
        val cache = ResourceDetailCache(0, detailId, json, version)

        AppDataBaseManager.getDatabase().resourceDetailDao().insert(cache)
    }

    class DetailTypeToken : TypeToken<DataResult<BookDetailPageModel>>() {}
}
