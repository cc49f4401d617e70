package app.classify.request

import app.datacache.RequestUtils
import app.elder.account2.ApiEndpoints
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyListPage
import c8.n_2
import c8.o_2
import okhttp3.Call
import java.util.TreeMap

fun RemoteApi.getLabelEntityList(refTabId: Int,
    id: Int,
    labelIds: Array<String>,
    pageNum: Int
): n_2<DataResult<ClassifyListPage>> {
    return n_2.h { emitter ->
        requestLabelEntities(id, pageNum, labelIds, this, refTabId, emitter)
    }
}

private fun requestLabelEntities(
    id: Int,
    pageNum: Int,
    labelIds: Array<String>,
    remoteApi: RemoteApi,
    refTabId: Int,
    emitter: o_2<DataResult<ClassifyListPage>>
) {
    // TreeMap iterates in key order, so the request builder and the chain both see the params
    // sorted by key.
    val params = TreeMap<String, String>()
    params["type"] = "1"
    params["id"] = id.toString()
    params["pageNum"] = pageNum.toString()
    // The seed is empty, so every id gets a leading comma: ["3", "7"] gives ",3,7", and an empty
    // array gives "".
    params["labelIds"] = labelIds.fold("") { ids, label ->
        "$ids,$label"
    }
    w7.a_2.b()
        .b(ApiEndpoints.labelEntityListUrl())
        .e(params)
        .d()
        .b(RequestUtils.buildRequest(remoteApi, refTabId, ApiEndpoints.labelEntityListUrl(), params))
        .e(object :
            n9.a_2<DataResult<ClassifyListPage>>(object :
                a7.a_2<DataResult<ClassifyListPage>>() {}) {
            override fun d(call: Call?, e: Exception, id: Int) {
                // Nothing is emitted once the subscriber has disposed.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }

            override fun e(response: DataResult<ClassifyListPage>?, id: Int) {
                if (emitter.isDisposed) {
                    return
                }
                // Success needs status 0 and non-null data and emits exactly once, then completes.
                // Anything else, including a null response, becomes an error.
                if (response?.status == 0 && response.data != null) {
                    emitter.onNext(response)
                    emitter.onComplete()
                } else {
                    remoteApi.emitError(emitter, remoteApi.toThrowable(response))
                }
            }
        })
}
