/*
 * Fetches one page of label-filtered entities as an RxJava Observable. getLabelEntityList calls
 * requestLabelEntities on each subscription. requestLabelEntities builds sorted query parameters,
 * sends a GET with cache settings, and turns the JSON callback into either onNext plus onComplete
 * or an error.
 */
package app.classify.request

import app.datacache.buildRequest
import app.elder.account2.ApiEndpoints
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyListPage
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import callback.JsonCallback
import com.google.gson.reflect.TypeToken
import http.HttpClients
import okhttp3.Call
import java.util.TreeMap

fun RemoteApi.getLabelEntityList(refTabId: Int,
    id: Int,
    labelIds: Array<String>,
    pageNum: Int
): Observable<DataResult<ClassifyListPage>> {
    return Observable.create { emitter ->
        requestLabelEntities(id, pageNum, labelIds, this, refTabId, emitter)
    }
}

private fun requestLabelEntities(
    id: Int,
    pageNum: Int,
    labelIds: Array<String>,
    remoteApi: RemoteApi,
    refTabId: Int,
    emitter: ObservableEmitter<DataResult<ClassifyListPage>>
) {
    // A TreeMap keeps the keys sorted, and the same map goes to both the request and
    // remoteApi.buildRequest.
    val params = TreeMap<String, String>()
    params["type"] = "1"
    params["id"] = id.toString()
    params["pageNum"] = pageNum.toString()
    // Folding from an empty string puts a comma before every label: ["3", "7"] gives ",3,7", and
    // an empty array gives "".
    params["labelIds"] = labelIds.fold("") { ids, label ->
        "$ids,$label"
    }
    HttpClients.get()
        .url(ApiEndpoints.labelEntityListUrl())
        .params(params)
        .build()
        .cache(remoteApi.buildRequest(refTabId, ApiEndpoints.labelEntityListUrl(), params))
        .enqueue(object :
            JsonCallback<DataResult<ClassifyListPage>>(object :
                TypeToken<DataResult<ClassifyListPage>>() {}) {
            override fun onError(call: Call?, e: Exception, id: Int) {
                // A disposed subscriber gets no error, so a cancelled request ends silently.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }

            override fun onResponse(response: DataResult<ClassifyListPage>?, id: Int) {
                if (emitter.isDisposed) {
                    return
                }
                // Success needs status 0 and non-null data. Anything else, including a null
                // response, is turned into a throwable by remoteApi.toThrowable and sent through
                // emitError.
                if (response?.status == 0 && response.data != null) {
                    emitter.onNext(response)
                    emitter.onComplete()
                } else {
                    remoteApi.emitError(emitter, remoteApi.toThrowable(response))
                }
            }
        })
}
