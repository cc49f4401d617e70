/*
 * Runs the app's HTTP layer against a local stub server driven through StubControl. enqueue idles
 * the main looper until one of the callback's two methods has run, so each test reads a settled
 * result. The tests check three things. Hosts come from one setting. An envelope carrying an error
 * status still reaches onResponse, while an HTTP 500 reaches onError. The cache flags decide
 * whether a call reads, writes or bypasses a ResponseCache.
 */
package http

import app.elder.account2.ApiEndpoints
import cache.CacheStrategy
import cache.ResponseCache
import callback.JsonCallback
import com.google.gson.reflect.TypeToken
import config.AppInfo
import dalsanex.ixrovik.elder.model.DataResult
import okhttp3.Call
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {

    private val configPath = "/yyting/system/config.action"

    /**
     * Filled in by the callback; both onError and onResponse set done, so the wait ends on either
     * outcome.
     */
    private class Result {
        var value: DataResult<Any>? = null
        var error: Exception? = null
        var done = false
    }

    private fun enqueue(call: httpcall.RequestCall): Result {
        val result = Result()
        // The anonymous TypeToken subclass keeps the generic type DataResult<Any>, so the JSON can
        // be parsed into it.
        call.enqueue(object : JsonCallback<DataResult<Any>>(object : TypeToken<DataResult<Any>>() {}) {
            override fun onError(call: Call, e: Exception, id: Int) {
                result.error = e
                result.done = true
            }

            override fun onResponse(response: DataResult<Any>?, id: Int) {
                result.value = response
                result.done = true
            }
        })
        awaitMain { result.done }
        return result
    }

    @Test
    fun hostsComeFromTheOneSetting() {
        assertEquals(StubControl.host(), AppInfo.readHost)
        assertTrue(ApiEndpoints.userInfoUrl().startsWith("http://127.0.0.1:"))
    }

    @Test
    fun envelopeErrorReachesOnResponseAndHttpErrorOnError() {
        val refused = enqueue(HttpClients.get().url(AppInfo.host + "/yyting/usercenter/AutoRegister.action").build())
        assertEquals(1, refused.value!!.status)
        assertEquals("缺少设备信息", refused.value!!.msg)

        // The stub server answers only the next call on this path with status 500; the error
        // message is expected to carry that code.
        StubControl.failNext(configPath, 500)
        val failed = enqueue(HttpClients.post().url(AppInfo.readHost + configPath).build())
        assertNull(failed.value)
        assertTrue(failed.error!!.message!!.contains("500"))
    }

    private class MemoryCache(var body: String?, val fresh: Boolean) : ResponseCache {
        /**
         * fresh stands for an unexpired entry: a stale body is returned only when the caller
         * allows expired ones, as the fallback after a failed call does.
         */
        override fun read(allowExpired: Boolean) = if (fresh || allowExpired) body else null
        override fun write(json: String) {
            body = json
        }
    }

    private fun configCall(flags: Int, cache: ResponseCache) =
        HttpClients.post().url(AppInfo.readHost + configPath).build().cache(CacheStrategy(flags, cache))

    @Test
    fun cacheFlagsOfFirstLoadRefreshAndLoadMore() {
        val cached = """{"status":0,"msg":"cached"}"""
        // Counts the requests the stub server has seen on this path, which tells network answers
        // apart from cache answers.
        val calls = { StubControl.calls(configPath).size() }

        // 273, first load: a fresh cached body answers without the network
        var before = calls()
        // The regex pulls the msg field out of the raw JSON, so "cached" together with an
        // unchanged call count proves the cache answered.
        assertEquals("cached", configCall(273, MemoryCache(cached, fresh = true)).execute()!!.let { Regex("\"msg\":\"(\\w*)\"").find(it)!!.groupValues[1] })
        assertEquals(before, calls())

        // 256, refresh: the network answers and the body is stored
        val refreshed = MemoryCache(cached, fresh = true)
        assertTrue(configCall(256, refreshed).execute()!!.contains("elder_use_dns_change"))
        assertTrue(refreshed.body!!.contains("elder_use_dns_change"))

        // a failed call falls back to the stored body, even an expired one
        StubControl.failNext(configPath, 500)
        assertEquals(cached, configCall(256, MemoryCache(cached, fresh = false)).execute())

        // 0, load more: the cache is neither read nor written
        val untouched = MemoryCache(cached, fresh = true)
        before = calls()
        assertTrue(configCall(0, untouched).execute()!!.contains("elder_use_dns_change"))
        // One more server call, together with an unchanged cache body, shows that flag 0 neither
        // reads nor writes the cache.
        assertEquals(before + 1, calls())
        assertEquals(cached, untouched.body)
    }
}
