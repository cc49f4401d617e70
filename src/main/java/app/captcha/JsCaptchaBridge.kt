/*
 * Receives calls from page JavaScript through a @JavascriptInterface method and routes them first
 * by a kind string, then by a method name. A captcha call is parsed from JSON with Gson and handed
 * to the host callback. It is then answered back to the page through JsBridge, keyed by the call's
 * callbackId. A close call only notifies the callback. The getData and setData kinds are accepted
 * but do nothing.
 */
package app.captcha

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.web.jsbridge.JsBridge
import dalsanex.ixrovik.lib.picverifycode.data.CallCaptchaData
import dalsanex.ixrovik.lib.picverifycode.data.JsCallData
import dalsanex.ixrovik.lib.picverifycode.data.WebJsResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsCaptchaBridge(
    private var webView: WebView,
    private var bridgeName: String?,
    private var callback: JsCaptchaCallback?
) {

    /**
     * A TypeToken subclass keeps the nested generic type at runtime, so Gson builds JsCallData
     * holding a CallCaptchaData instead of plain maps.
     */
    class CallCaptchaDataType : TypeToken<JsCallData<CallCaptchaData?>?>()

    interface JsCaptchaCallback {
        fun  onCaptchaCalled(data: JsCallData<CallCaptchaData>?)
        fun onCloseWebview()
    }

    /**
     * WebView invokes interface methods on its own background thread, so the callback methods run
     * off the main thread.
     */
    @JavascriptInterface
    fun call(datatype: String?, methodname: String?, callbackdata: String?) {
        Log.i("tingshujs===", "datatype=$datatype methodname=$methodname callbackdata=$callbackdata")
        dispatchCall(datatype, methodname, callbackdata)
    }

    private fun dispatchCall(datatype: String?, methodname: String?, callbackdata: String?) {
        // A null or unknown datatype matches no branch and the call is dropped silently.
        when (datatype) {
            "invoke" -> handleInvoke(methodname, callbackdata)
            "getData" -> onGetData(methodname, callbackdata)
            "setData" -> onSetData(methodname, callbackdata)
        }
    }

    private fun onGetData(methodname: String?, callbackdata: String?) {
    }

    private fun onSetData(methodname: String?, callbackdata: String?) {
    }

    private fun handleInvoke(methodname: String?, callbackdata: String?) {
        when (methodname) {
            "callCaptcha" -> {
                // Gson returns null for null callbackdata and throws JsonSyntaxException on
                // malformed JSON, which stops the callback and the reply.
                val data = Gson().fromJson<JsCallData<CallCaptchaData>?>(callbackdata, CallCaptchaDataType().type)
                callback?.onCaptchaCalled(data)
                // The reply echoes the request's own payload with status 0 and an empty message; a
                // null parse sends null data and a null callbackId.
                sendResult(data?.data, 0, "", data?.callbackId)
            }
            "closeWebview" -> {
                callback?.onCloseWebview()
            }
        }
    }

    private fun sendResult(data: Any?, status: Int, msg: String, callbackId: String?) {
        val result = WebJsResult()
            result.data = data
            result.status = status
            result.msg = msg
            result.callbackId = callbackId
        val resultData = Gson().toJson(result)
        JsBridge.callJs(webView, bridgeName, callbackId, resultData)
    }

    companion object
}
