/*
 * Wraps two recommendation HTTP calls as RxJava Observables on RemoteApi. Each function builds a
 * GET through HttpClients with a cache rule and enqueues it with a JsonCallback that parses the
 * reply into DataResult. The callback is bridged to the emitter: transport errors go to onError,
 * and a reply that passes the status and data check yields one item followed by completion.
 * Nothing is sent until the Observable is subscribed.
 */
package app.recommend.api

import app.datacache.RecommendDailyCache
import app.datacache.buildRequest
import app.elder.account2.ApiEndpoints
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyPage
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendPage
import httpcall.RequestCall
import callback.JsonCallback
import http.HttpClients
import cache.CacheStrategy
import okhttp3.Call
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.util.TreeMap

/**
 * 推荐模块 API 扩展函数
 */

/**
 * 获取每日推荐列表
 */
fun RemoteApi.getDayRecommendList(dayEnd: Int): Observable<RecommendDailyPage> {
    // The request is built and enqueued inside create, so each subscription sends its own request.
    // dayEnd goes to CacheStrategy together with a daily cache keyed by the request path, which
    // has no query here.
    return Observable.create<RecommendDailyPage> { emitter ->
        val call = HttpClients.get().url(ApiEndpoints.dayRecommendPath())
            .build()
            .cache(
                CacheStrategy(
                    dayEnd,
                    RecommendDailyCache.create(buildRequestPath(ApiEndpoints.dayRecommendPath(), null))
                )
            )
        val requestCall: RequestCall = call

        // The anonymous TypeToken subclass keeps the generic type DataResult<RecommendDailyPage>
        // at runtime, so the JSON can be parsed into it.
        val resultType = object : TypeToken<DataResult<RecommendDailyPage>>() {}
        requestCall.enqueue(object : JsonCallback<DataResult<RecommendDailyPage>>(resultType) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                // A callback can arrive after the subscriber has disposed, and nothing is emitted
                // in that case.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }

            override fun onResponse(response: DataResult<RecommendDailyPage>?, id: Int) {
                if (emitter.isDisposed) {
                    return
                }
                val data = response?.data
                // A reply counts as success only when it is present, its status is 0 and it
                // carries data. Anything else goes out as the error built by toThrowable, and
                // onNext is never called.
                if (response == null || response.status != 0 || data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                // Only the inner page is emitted, whereas getRecommendPage emits the whole
                // DataResult.
                emitter.onNext(data)
                emitter.onComplete()
            }
        })
    }
}

/**
 * 获取推荐页面
 */
fun RemoteApi.getRecommendPage(pagerId: Int): Observable<DataResult<RecommendPage>> {
    // Uses the same bridge as getDayRecommendList, but the cache rule comes from buildRequest with
    // pagerId and the path. The item emitted is the full DataResult, so its status and msg reach
    // the caller.
    return Observable.create<DataResult<RecommendPage>> { emitter ->
        val call = HttpClients.get().url(ApiEndpoints.recommendPath())
            .build()
            .cache(buildRequest(pagerId, ApiEndpoints.recommendPath()))
        val requestCall: RequestCall = call

        val resultType = object : TypeToken<DataResult<RecommendPage>>() {}
        requestCall.enqueue(object : JsonCallback<DataResult<RecommendPage>>(resultType) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }

            override fun onResponse(response: DataResult<RecommendPage>?, id: Int) {
                if (emitter.isDisposed) {
                    return
                }
                if (response == null || response.status != 0 || response.data == null) {
                    emitError(emitter, toThrowable(response))
                    return
                }
                emitter.onNext(response)
                emitter.onComplete()
            }
        })
    }
}

/**
 * 构建请求路径
 */
private fun buildRequestPath(path: String?, map: TreeMap<String, String?>?): String {
    // The URL is built through the client only to read back its encoded form, and the request is
    // not enqueued here.
    val request = HttpClients.get().url(path)
        .params(map)
        .build()
        .request
    // A query is appended only for a non-empty map. A null or empty map gives the encoded path
    // alone, with no '?'.
    return if (map == null || map.isEmpty()) {
        request.url.encodedPath
    } else {
        "${request.url.encodedPath}?${request.url.encodedQuery}"
    }
}
