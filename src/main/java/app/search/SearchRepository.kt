/*
 * Exposes a paged book search as an RxJava Observable. Each subscription sends one HTTP request
 * with the page number, page size and keyword, and the JSON callback maps its outcome onto the
 * emitter. A successful reply emits its data once and completes. Transport errors, nonzero
 * statuses and missing data all end in an error.
 */
package app.search

import app.elder.account2.ApiEndpoints
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.search.model.SearchResultPage
import callback.JsonCallback
import com.google.gson.reflect.TypeToken
import http.HttpClients
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Call
import java.util.TreeMap

fun RemoteApi.bookSearch(
    keyWord: String,
    pageNum: Int,
    pageSize: Int
): Observable<SearchResultPage> {
    // Nothing is requested until subscription, and subscribing twice sends two requests.
    return Observable.create<SearchResultPage> { emitter ->
        requestSearchPage(pageNum, pageSize, keyWord, this, emitter)
    }
}

private fun requestSearchPage(
    pageNum: Int,
    pageSize: Int,
    keyWord: String,
    remoteApi: RemoteApi,
    emitter: ObservableEmitter<SearchResultPage>
) {
    val map = TreeMap<String, String>()
    map["pageNum"] = pageNum.toString()
    map["pageSize"] = pageSize.toString()
    map["keyWord"] = keyWord

    HttpClients.get().url(ApiEndpoints.searchApi).params(map).build()
        .enqueue(object : JsonCallback<DataResult<SearchResultPage>>(object : TypeToken<DataResult<SearchResultPage>>() {}) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                if (!emitter.isDisposed){
                    emitter.onError(e)
                }
            }

            override fun onResponse(response: DataResult<SearchResultPage>?, id: Int) {
                // A disposed subscriber gets nothing, neither value nor error.
                if (emitter.isDisposed){
                    return
                }

                // The response passed to toThrowable may itself be null here.
                if (response == null || response.status != 0 || response.data == null) {
                    remoteApi.emitError(emitter,remoteApi.toThrowable(response))
                } else {
                    emitter.onNext(response.data!!)
                    emitter.onComplete()
                }
            }

        })
}
