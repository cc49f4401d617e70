/*
 * Adds RemoteApi extension functions that wrap asynchronous HTTP calls as RxJava Observables. Each
 * Observable sends its request only when subscribed and parses the JSON into a DataResult. When
 * status is 0 and data is present, it emits the data and then completes. Any other response, or a
 * transport error, is passed to RemoteApi.emitError. The user info call also syncs server time and
 * stores the user before emitting.
 */
package unnamed

import app.elder.user.UserPrefs
import app.elder.account2.ApiEndpoints
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.UserInfo
import dalsanex.ixrovik.elder.ui.user.home.model.UserCollectItem
import dalsanex.ixrovik.elder.utils.ServerTimeManager
import callback.JsonCallback
import http.HttpClients
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Call
import com.google.gson.reflect.TypeToken
import java.util.TreeMap

fun RemoteApi.getUserInfo(): Observable<UserInfo> {
    // Every subscription sends a new request.
    return Observable.create { emitter -> fetchUserInfo(this, emitter) }
}

private fun fetchUserInfo(api: RemoteApi, emitter: ObservableEmitter<UserInfo>) {
    val builder = HttpClients.builder().url(ApiEndpoints.userInfoUrl())
    val call = builder.build()
    call.enqueue(object : JsonCallback<DataResult<UserInfo>>(object : TypeToken<DataResult<UserInfo>>() {}) {

        override fun onError(call: Call, e: Exception, id: Int) {
            api.emitError(emitter, e)
        }

        override fun onResponse(response: DataResult<UserInfo>?, id: Int) {
            // Success means status 0 with non-null data; a null response falls to the else branch
            // through the safe call.
            if (response?.status == 0 && response.data != null) {
                // These side effects run before onNext, so subscribers see the user already
                // stored.
                ServerTimeManager.syncServerTime(response.data)
                UserPrefs.saveUserInfo(response.data)
                emitter.onNext(response.data!!)
                emitter.onComplete()
            } else {
                api.emitError(emitter, Throwable())
            }
        }

    })
}

// --- 收藏列表相关 ---
fun RemoteApi.getCollectList(): Observable<List<UserCollectItem>> {
    // Uses the stored default folder id, type 0 and opType "H".
    return RemoteApi.getCollectList(UserPrefs.getDefaultId(), 0, "H")
}

fun RemoteApi.getCollectList(folderId: Long, type: Int, opType: String): Observable<List<UserCollectItem>> {
    // A TreeMap keeps the parameters sorted by key.
    val params = TreeMap<String, String>()
    params["folderId"] = folderId.toString()
    params["type"] = type.toString()
    params["opType"] = opType
    // Page size is fixed at 100, and no page index is sent.
    params["pageSize"] = 100.toString()
    return Observable.create { emitter -> makeCollectRequest(params, this, emitter) }
}

private fun makeCollectRequest(params: TreeMap<String, String>, api: RemoteApi, emitter: ObservableEmitter<List<UserCollectItem>>) {
    val builder = HttpClients.builder().params(params).url(ApiEndpoints.collectListUrl())
    val call = builder.build()
    call.enqueue(object : JsonCallback<DataResult<List<UserCollectItem>>>(object : TypeToken<DataResult<List<UserCollectItem>>>() {}) {

        override fun onError(call: Call, e: Exception, id: Int) {
            api.emitError(emitter, e)
        }

        override fun onResponse(response: DataResult<List<UserCollectItem>>?, id: Int) {
            // Same success rule as the user info call; an empty list still counts as success.
            if (response?.status == 0 && response.data != null) {
                emitter.onNext(response.data!!)
                emitter.onComplete()
            } else {
                api.emitError(emitter, Throwable())
            }
        }
    })
}
