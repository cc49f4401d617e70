/*
 * Wraps the account HTTP endpoints as RxJava Observables: sending a verify code, three login
 * variants, profile update and cover upload. Each public method builds its form parameters in a
 * TreeMap, so they are sorted by key. It then returns Observable.create, whose subscribe step
 * calls a private emit helper. That helper issues the request through HttpClients and forwards the
 * JsonCallback result to the emitter. Cover upload chains three requests: fetch a Qiniu token,
 * upload the Uri with QiniuUploadHelper, then post the returned key as the profile cover.
 */
package app.elder.account2

import android.net.Uri
import android.text.TextUtils
import io.reactivex.ObservableEmitter as Emitter
import io.reactivex.Observable
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.UserInfo
import callback.JsonCallback
import com.qiniu.QiniuToken
import com.qiniu.QiniuUploadCallback
import com.qiniu.QiniuUploadHelper
import http.HttpClients
import okhttp3.Call
import org.json.JSONObject
import util.json.JsonConverter
import com.google.gson.reflect.TypeToken
import app.util.StringUtils
import java.util.TreeMap

object ElderAccountApi {

    /**
     * Always sends phoneNum and verifyCode; oldVerifyCode is added only when it is non-null, so
     * null and absent mean the same to the server.
     */
    fun sendVerifyCode(
        phoneNumber: String,
        verifyCode: String,
        oldVerifyCode: String?
    ): Observable<DataResult<*>> {
        val params = TreeMap<String, String>()
        params["phoneNum"] = phoneNumber
        params["verifyCode"] = verifyCode
        oldVerifyCode?.let {
            params["oldVerifyCode"] = it
        }

        // Observable.create defers the POST until subscription, and every new subscriber sends
        // another request with the same params.
        return Observable.create { emitter ->
            emitVerifyCode(params, emitter)
        }
    }

    fun loginWithPhone(
        phoneNumber: String,
        loginType: Int,
        loginKey: String?,
        verifyCode: String?,
        verifyValue: String?
    ): Observable<DataResult<*>> {
        val params = TreeMap<String, String>()
        // Without a loginKey the map gets type=<loginType>; with one it gets type="12" plus
        // loginKey=<key>. Example: loginType 5 and no key give type="5", while key "k" gives
        // type="12" and loginKey="k".
        val key = if (loginKey == null) {
            "type"
        } else {
            params["type"] = "12"
            "loginKey"
        }
        params[key] = if (loginKey == null) loginType.toString() else loginKey

        // Only loginType 22 omits phoneNum, and this check applies even when a loginKey replaced
        // the type value.
        if (loginType != 22) {
            params["phoneNum"] = phoneNumber
        }

        // Exactly one of swipeTicket or swipeVerification is always present: a non-empty
        // verifyCode is sent as swipeTicket, otherwise swipeVerification="1".
        if (StringUtils.isNotNullOrEmpty2(verifyCode)) {
            params["swipeTicket"] = verifyCode!!
        } else {
            params["swipeVerification"] = "1"
        }

        // randstr is added only for a non-empty verifyValue; there is no fallback key.
        if (StringUtils.isNotNullOrEmpty2(verifyValue)) {
            params["randstr"] = verifyValue!!
        }

        return Observable.create { emitter ->
            emitPhoneLogin(params, emitter)
        }
    }

    fun loginWithVerifyCode(
        phoneNumber: String,
        verifyCode: String,
        loginKey: String?
    ): Observable<DataResult<UserInfo>> {
        val params = TreeMap<String, String>()
        // Same key scheme as loginWithPhone but with fixed values: type="2" without a loginKey, or
        // type="1" plus loginKey with one; the phone goes under account, not phoneNum.
        val key = if (loginKey == null) {
            "type"
        } else {
            params["type"] = "1"
            "loginKey"
        }
        params[key] = if (loginKey == null) "2" else loginKey
        params["account"] = phoneNumber
        params["verifyCode"] = verifyCode

        return Observable.create { emitter ->
            emitVerifyLogin(params, emitter)
        }
    }

    /**
     * Sends only openId, and emitOpenIdLogin posts it with GET rather than POST.
     */
    fun loginWithOpenId(openId: String): Observable<DataResult<UserInfo>> {
        val params = TreeMap<String, String>()
        params["openId"] = openId

        return Observable.create { emitter ->
            emitOpenIdLogin(params, emitter)
        }
    }

    fun updateProfile(
        nickname: String?,
        sex: Int?,
        birthday: String?,
        areaCode: String?
    ): Observable<DataResult<*>> {
        val params = TreeMap<String, String>()
        // Each null argument leaves its field out of the request entirely rather than sending an
        // empty value.
        if (nickname != null) {
            params["nickName"] = nickname
        }
        // sex must also be positive, so 0 or negative values are dropped just like null.
        if (sex != null && sex > 0) {
            params["sex"] = sex.toString()
        }
        if (birthday != null) {
            params["birthday"] = birthday
        }
        if (areaCode != null) {
            // areaCode is sent under the key areaIds.
            params["areaIds"] = areaCode
        }

        return Observable.create { emitter ->
            emitUpdateProfile(params, emitter)
        }
    }

    fun uploadCover(
        fileName: String,
        type: Int,
        uri: Uri
    ): Observable<Boolean> {
        // Emits a Boolean for the whole token, upload and profile-update chain; the false paths in
        // emitCoverUpload use onNext, not onError.
        return Observable.create { emitter ->
            emitCoverUpload(fileName, type, uri, emitter)
        }
    }

    private fun emitVerifyCode(params: TreeMap<String, String>, emitter: Emitter<DataResult<*>>) {
        HttpClients.post()
            .url(ApiEndpoints.verifyCodeUrl())
            .params(params)
            .build()
            .enqueue(object : JsonCallback<DataResult<*>>(object : TypeToken<DataResult<*>>() {}) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    emitter.onError(e)
                }

                // A null parsed body completes the stream without emitting any item; transport
                // errors pass the original exception to subscribers.
                override fun onResponse(response: DataResult<*>?, id: Int) {
                    if (response != null) {
                        emitter.onNext(response)
                    }
                    emitter.onComplete()
                }
            })
    }

    private fun emitPhoneLogin(params: TreeMap<String, String>, emitter: Emitter<DataResult<*>>) {
        HttpClients.post()
            .url(ApiEndpoints.phoneLoginUrl())
            .params(params)
            .build()
            .enqueue(object : JsonCallback<DataResult<*>>(object : TypeToken<DataResult<*>>() {}) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    emitter.onError(e)
                }

                // Handled like emitVerifyCode: a null body completes with no item.
                override fun onResponse(response: DataResult<*>?, id: Int) {
                    if (response != null) {
                        emitter.onNext(response)
                    }
                    emitter.onComplete()
                }
            })
    }

    private fun emitVerifyLogin(params: TreeMap<String, String>, emitter: Emitter<DataResult<UserInfo>>) {
        HttpClients.post()
            .url(ApiEndpoints.verifyLoginUrl())
            .params(params)
            .build()
            .enqueue(object : JsonCallback<DataResult<UserInfo>>(object : TypeToken<DataResult<UserInfo>>() {}) {
                // Transport failures are replaced by Throwable("error_login"), so the original
                // exception does not reach subscribers.
                override fun onError(call: Call, e: Exception, id: Int) {
                    emitter.onError(Throwable("error_login"))
                }

                override fun onResponse(response: DataResult<UserInfo>?, id: Int) {
                    // Unlike the untyped helpers, a null body here is reported as an error instead
                    // of an empty completion.
                    if (response != null) {
                        emitter.onNext(response)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable())
                    }
                }
            })
    }

    private fun emitOpenIdLogin(params: TreeMap<String, String>, emitter: Emitter<DataResult<UserInfo>>) {
        HttpClients.get()
            .url(ApiEndpoints.openIdLoginUrl())
            .params(params)
            .build()
            .enqueue(object : JsonCallback<DataResult<UserInfo>>(object : TypeToken<DataResult<UserInfo>>() {}) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    // Here the "error_login" Throwable keeps the original exception as its cause.
                    emitter.onError(Throwable("error_login", e))
                }

                override fun onResponse(response: DataResult<UserInfo>?, id: Int) {
                    if (response != null) {
                        emitter.onNext(response)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable())
                    }
                }
            })
    }

    private fun emitUpdateProfile(params: TreeMap<String, String>, emitter: Emitter<DataResult<*>>) {
        HttpClients.post()
            .url(ApiEndpoints.updateProfileUrl())
            .params(params)
            .build()
            .enqueue(object : JsonCallback<DataResult<*>>(object : TypeToken<DataResult<*>>() {}) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    emitter.onError(e)
                }

                override fun onResponse(response: DataResult<*>?, id: Int) {
                    // A non-null body emits one item; a null body signals an error.
                    if (response != null) {
                        emitter.onNext(response)
                    } else {
                        emitter.onError(Throwable())
                    }
                }
            })
    }

    private fun emitCoverUpload(fileName: String, type: Int, uri: Uri, emitter: Emitter<Boolean>) {
        // The token request uses execute() and its result is read directly, so it runs on the
        // subscribing thread before the upload starts.
        val token = HttpClients.post()
            .url(ApiEndpoints.uploadTokenUrl())
            .addParam("fileName", fileName)
            .addParam("type", type.toString())
            .build()
            .execute()

        // The raw token response is parsed as QiniuToken; a null parse, a non-zero status or a
        // null token all lead to false below.
        val tokenResult = JsonConverter().fromJsonType(token, object : TypeToken<QiniuToken>() {}.type) as QiniuToken?

        if (tokenResult != null && tokenResult.status == 0 && tokenResult.token != null) {
            val uploadHelper = QiniuUploadHelper()
            uploadHelper.upload(tokenResult, uri, object : QiniuUploadCallback() {
                override fun onSuccess(jsonObject: JSONObject) {
                    // parseKey yields the uploaded file's key; an empty key emits false and skips
                    // the profile update.
                    val url: String = uploadHelper.parseKey(jsonObject)
                    if (TextUtils.isEmpty(url)) {
                        emitter.onNext(false)
                        return
                    }

                    // The key goes to the profile endpoint as the cover param, and
                    // CoverUploadCallback turns that response into the Boolean result.
                    HttpClients.post()
                        .url(ApiEndpoints.updateProfileUrl())
                        .addParam("cover", url)
                        .build()
                        .enqueue(CoverUploadCallback(emitter, CoverResultType()))
                }

                // Upload failure becomes false; the error string is not forwarded.
                override fun onFailure(error: String) {
                    emitter.onNext(false)
                }
            })
        } else {
            emitter.onNext(false)
        }
    }

    /**
     * Maps the profile-update response to true only when the body is non-null and its status is 0;
     * a transport error goes to onError, with a plain Throwable if e is null.
     */
    private class CoverUploadCallback(
        private val emitter: Emitter<Boolean>,
        typeToken: TypeToken<DataResult<*>>
    ) : JsonCallback<DataResult<*>>(typeToken) {

        override fun onError(call: Call, e: Exception?, id: Int) {
            emitter.onError(e ?: Throwable())
            e?.printStackTrace()
        }

        override fun onResponse(response: DataResult<*>?, id: Int) {
            emitter.onNext(response != null && response.status == 0)
        }
    }

    /**
     * A named TypeToken subclass captures the generic DataResult type so JsonCallback can parse
     * into it.
     */
    private class CoverResultType : TypeToken<DataResult<*>>()
}
