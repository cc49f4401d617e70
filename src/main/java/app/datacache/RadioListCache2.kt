/*
 * Caches the radio list response for one label type in two places. The raw JSON goes to a
 * MiniDataCache2 row keyed "RadioListCache_" plus the id, such as "RadioListCache_5", and the
 * parsed list goes to its own table. Reads come only from the raw JSON row.
 */
package app.datacache

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.RadioListCache
import dalsanex.ixrovik.elder.model.DataResult
import cache.ResponseCache
import com.google.gson.reflect.TypeToken
import util.json.JsonConverter

class RadioListCache2 (
    private val labelTypeId:Int,
    onlineConfigKey:String) :ResponseCache {

    private val cache = MiniDataCache2.create("RadioListCache_$labelTypeId",onlineConfigKey)

    companion object Factory{
        fun create(labelTypeId: Int, onlineConfigKey:String = "elder_page_cache_valid_time"):RadioListCache2{
            return RadioListCache2(
                labelTypeId,
                onlineConfigKey = onlineConfigKey)
        }
    }

    override fun read(allowExpired: Boolean): String? {
        return cache.read(allowExpired)
    }

    override fun write(json: String) {
        // The raw JSON is stored before any parsing, so failed or nonzero-status responses still
        // reach the key-value row.
        cache.write(json)

        val dataResult = JsonConverter().fromJsonType(
            json, RadioListTypeToken().type
        ) as DataResult<RadioListCache>?

        val cacheData = dataResult?.data
        if (dataResult == null || dataResult.status != 0  || cacheData == null) {
            return
        }

        val dao2 = AppDataBaseManager.getDatabase().radioListCacheDao()
        // The id is set from this cache's own field rather than taken from the response.
        cacheData.labelTypeId = labelTypeId
        dao2.insert(cacheData)
    }

    class RadioListTypeToken : TypeToken<DataResult<RadioListCache>>() {}
}
