/*
 * Caches the daily recommendation page in a MiniDataCache2 row keyed by the page id, using the
 * default validity config. A read returns the stored JSON only when its data.today timestamp falls
 * on the current calendar day. Even an allowed-expired read therefore yields nothing from a
 * previous day.
 */
package app.datacache

import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyPage
import cache.ResponseCache
import com.google.gson.reflect.TypeToken
import util.json.JsonConverter
import java.util.Calendar

class RecommendDailyCache (
   private val pageId:String
): ResponseCache {

    private val cache = MiniDataCache2.create(pageId, )

    companion object Factory{
        fun create(pageId: String): RecommendDailyCache{
            return RecommendDailyCache(pageId=pageId)
        }
    }

    override fun read(allowExpired: Boolean): String? {
        val string2 = cache.read(allowExpired)
        // Null or empty stored text is a miss without any parsing.
        if (string2.isNullOrEmpty()){
            return null
        }

        val result = JsonConverter().fromJsonType(
            string2, RecommendDailyTypeToken().type
        ) as DataResult<RecommendDailyPage>?
        val dataResult = result?.data
        // A payload without data is also a miss.
        if (dataResult == null) {
            return null
        }

        val today = dataResult.today
        val request = Calendar.getInstance()
        request.timeInMillis = today
        val now = Calendar.getInstance()
        System.currentTimeMillis()

        // Year, month and day are compared in the device's default time zone, so a page stamped
        // 23:50 yesterday misses at 00:10 today.
        return if (request.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            request.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
            request.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            string2
        } else null
    }

    override fun write(json: String) {
        cache.write(json)
    }

    class RecommendDailyTypeToken : TypeToken<DataResult<RecommendDailyPage>>(){}
}
