package app.search

import app.elder.account2.ApiEndpoints
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.ui.search.model.SearchResultPage
import c8.n_2
import c8.o_2
import okhttp3.Call
import java.util.TreeMap

fun RemoteApi.bookSearch(
    keyWord: String,
    pageNum: Int,
    pageSize: Int
): n_2<SearchResultPage> {
    return n_2.h<SearchResultPage> { emitter ->
        requestSearchPage(pageNum, pageSize, keyWord, this, emitter)
    }
}

private fun requestSearchPage(
    pageNum: Int,
    pageSize: Int,
    keyWord: String,
    remoteApi: RemoteApi,
    emitter: o_2<SearchResultPage>
) {
    // TreeMap keeps the parameters sorted by key, so they are always added in the same order:
    // keyWord, pageNum, pageSize.
    val map = TreeMap<String, String>()
    map["pageNum"] = pageNum.toString()
    map["pageSize"] = pageSize.toString()
    map["keyWord"] = keyWord

    w7.a_2.b().b(ApiEndpoints.searchApi).e(map).d()
        .e(object : n9.a_2<DataResult<SearchResultPage>>(object : a7.a_2<DataResult<SearchResultPage>>() {}) {
            override fun d(call: Call?, e: Exception, id: Int) {
                // Once the subscriber is disposed, the error is dropped instead of being
                // delivered.
                if (!emitter.isDisposed){
                    emitter.onError(e)
                }
            }

            override fun e(response: DataResult<SearchResultPage>?, id: Int) {
                if (emitter.isDisposed){
                    return
                }

                // A null response, a nonzero status or null data all count as failure. Only status
                // 0 with data emits one item and then completes.
                if (response == null || response.status != 0 || response.data == null) {
                    remoteApi.emitError(emitter,remoteApi.toThrowable(response))
                } else {
                    emitter.onNext(response.data!!)
                    emitter.onComplete()
                }
            }

        })
}
