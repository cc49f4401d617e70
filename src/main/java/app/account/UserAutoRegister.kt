/*
 * Obtains an auth token from the auto-register endpoint, sending the device info RSA-encrypted,
 * and falls back to a temp-token endpoint when that yields nothing. Both requests take the same
 * path: build a GET URL, sign it with SignEngine, append the result as the sc query parameter,
 * then send it through a copy of the shared OkHttp client that keeps only the header and sign
 * interceptors. Returned values are written to the app_elder_user_info shared preferences, and
 * every stored token starts a strategy prefetch. execute() blocks the calling thread for each
 * request.
 */
package app.account

import android.text.TextUtils
import auth.SignEngine
import auth.TokenProvider
import dalsanex.ixrovik.core.lrid.LrUser
import dalsanex.ixrovik.core.lrid.TempToken
import dalsanex.ixrovik.core.udid.info.DeviceInfo
import common.DeviceInfoLogger
import common.RsaCipher
import config.AppInfo
import base.AppContext
import deviceid.DeviceInfoManager
import interceptor.HeaderInterceptor
import util.json.JsonConverter
import http.HttpClients
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import app.prefs.SharedPrefs
import sign.SignInterceptor
import app.strategy.StrategyRepository

/**
 * Desc:发送自动注册请求
 *
 */
class UserAutoRegister : TokenProvider {
    /**
     * Returns the auto-register token. If none comes back (non-zero status, no token, or any
     * exception), it falls back to fetchTempToken. A non-200 status or empty body also falls
     * back to it.
     */
    override fun obtainToken(): String? {
        // This same DeviceInfo instance later receives the returned lrid and is passed back to
        // updateDeviceInfo.
        val deviceInfo = DeviceInfoManager.getInstance().deviceInfo
        val req: Request = HttpClients.requestBuilder() //
            .url(autoRegisterUrl)
            .addParam(
                "meta",
                encryptDeviceInfo(deviceInfo)
            ) //
            .get() //
            .build()
        // The signature covers the URL that already carries meta, so sc is appended afterwards;
        // adding sc first would change the signed input.
        val sc = SignEngine.getInstance().signer.sign(req.url)
        val httpUrl: HttpUrl = req.url.newBuilder() //
            .addQueryParameter("sc", sc) //
            .build()
        val request: Request = req.newBuilder() //
            .url(httpUrl) //
            .build()
        var lrUser: LrUser?
        var token: String? = null
        try {
            // use closes the response even if parsing throws. A network or JSON exception is
            // caught below and ends in the temp-token fallback.
            executeWithInterceptors(request).use { response ->
                lrUser = parseUser(response)
                // This return leaves only the use block. The response is still closed, token stays
                // null, and the temp token is tried.
                if (lrUser == null) return@use
                // Only status 0 counts as success; any other status leaves token null.
                if (lrUser!!.status == 0) {
                    // Once this assignment runs, the token is returned even if a later step
                    // throws, because the catch below does not reset it.
                    token = lrUser!!.token
                    // 把token存起来
                    token?.apply {
                        // A null token skips saving and the prefetch, so the fallback still runs
                        // even when status is 0.
                        SharedPrefs.putString(
                            "app_elder_user_info",
                            "token", this
                        )
                        StrategyRepository.prefetchStrategies(AppContext.provide())
                    }
                    lrUser!!.userId?.apply {
                        // userId and userState are stored as longs, under the keys userId and
                        // userStateV2.
                        SharedPrefs.putLong(
                            "app_elder_user_info",
                            "userId", this.toLong()
                        )
                    }
                    lrUser!!.userState?.apply {
                        SharedPrefs.putLong(
                            "app_elder_user_info",
                            "userStateV2", this.toLong()
                        )
                    }
                    lrUser!!.lrid?.apply {
                        // The lrid is written into the cached DeviceInfo object and stored in
                        // prefs, then the whole object goes to updateDeviceInfo.
                        deviceInfo.lrid = this
                        SharedPrefs.putString(
                            "app_elder_user_info",
                            "lrid", this
                        )
                        DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return  token ?: fetchTempToken()
    }

    /**
     * Serializes the device info to JSON and encrypts it with RsaCipher. A null bean or any
     * serialization or encryption exception gives an empty string, so meta is still sent, but
     * empty.
     */
    private fun encryptDeviceInfo(bean: DeviceInfo?): String {
        if (bean == null) {
            return ""
        }
        try {
            val converter: JsonConverter = JsonConverter()
            val json: String = converter.toJson(bean)
            return RsaCipher.encrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTa5IO+9A0L6eIX+KtvM4o3zCRE0QXX/63Pdcp+ME4Px8LIpfNSHqhSMJW2jUsO6eCRGxbsvOnUqxM7uG4hbQfSqSSmaReaInT5DIlWpSzUtdm+BViIyqKi/1Z2buGWEb/ML836JiRY4WgcVOLWGpde3ZTddWvQ1Hm3bZ/+hGbswIDAQAB", json)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            DeviceInfoLogger.logInfo(DeviceInfoManager.TAG, "device null mate json解析异常")
        }
        return ""
    }

    /**
     * 执行请求时只保留HeaderInterceptor和SignInterceptor
     */
    private fun executeWithInterceptors(request: Request): Response {
        val client = HttpClients.getInstance().client
        // newBuilder shares the client's connection pool and settings but gives a separate
        // interceptor list, so clearing it leaves the shared client untouched.
        val builder = client.newBuilder()
        val interceptors = builder.interceptors()
        var headerInterceptor: HeaderInterceptor? = null
        var signInterceptor: SignInterceptor? = null
        // If several instances of one type are present, the last one found is kept.
        for (interceptor in interceptors) {
            if (interceptor is HeaderInterceptor) {
                headerInterceptor = interceptor
            }
            if (interceptor is SignInterceptor) {
                signInterceptor = interceptor
            }
        }
        // All other application interceptors are dropped; network interceptors are left as they
        // are.
        interceptors.clear()
        if (headerInterceptor != null) {
            interceptors.add(headerInterceptor)
        }
        // The header interceptor always comes before the sign interceptor, whatever their order in
        // the original client.
        if (signInterceptor != null) {
            interceptors.add(signInterceptor)
        }
        val tempClient = builder.build()
        // The caller owns the returned Response and must close it; both callers do so with use.
        return tempClient.newCall(request).execute()
    }

    /**
     * 自动注册失败时再获取临时token
     */
    private fun fetchTempToken(): String? {
        val deviceInfo = DeviceInfoManager.getInstance().deviceInfo
        val req = HttpClients.requestBuilder() //
            .url(tempTokenUrl)
            .get() //
            .build()
        // Here the signature covers only the bare URL, because meta is added after signing, unlike
        // in obtainToken.
        val sc = SignEngine.getInstance().signer.sign(req.url)
        val httpUrl = req.url.newBuilder() //
            .addQueryParameter("sc", sc) //
            .addQueryParameter(
                "meta",
                encryptDeviceInfo(
                    deviceInfo
                )
            ) //
            .build()
        val request = req.newBuilder() //
            .url(httpUrl) //
            .build()
        var token: String? = null
        try {
            // Only the token is saved on this path; userId, userState and lrid keep their stored
            // values.
            executeWithInterceptors(request).use { response ->
                token = parseTempToken(response)
                token?.apply {
                    SharedPrefs.putString(
                        "app_elder_user_info",
                        "token", this
                    )
                    StrategyRepository.prefetchStrategies(AppContext.provide())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return token
    }

    private fun parseUser(response: Response): LrUser? {
        // Returns null for any non-200 code or empty body. JSON errors are not caught here and
        // reach the caller's catch.
        if (response.code == 200 && response.body != null) {
            val result = response.body?.string()
            if (!TextUtils.isEmpty(result)) {
                return JsonConverter().fromJson<LrUser?>(result, LrUser::class.java)
            }
        }
        return null
    }

    private fun parseTempToken(response: Response): String? {
        // Unlike parseUser, this catches its own parse failures and returns null for them.
        if (response.code == 200 && response.body != null) {
            try {
                val result = response.body?.string()
                if (!TextUtils.isEmpty(result)) {
                    val tempToken = JsonConverter().fromJson<TempToken>(result, TempToken::class.java)
                    return tempToken?.token
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    companion object {
        /**
         * Both URLs are built once, from AppInfo.host and AppInfo.readHost, when the companion
         * object is initialized.
         */
        private val autoRegisterUrl = "${AppInfo.host}/yyting/usercenter/AutoRegister.action"
        private val tempTokenUrl = "${AppInfo.readHost}/yyting/usercenter/tempToken.action"
    }

}
