/*
 * A transparent WebView for captcha pages that stays hidden until a page finishes loading, then
 * injects a bridge script built from the bound name and token. bindBridge must run before that
 * page finishes, because onPageFinished reads the fields it sets, and addJavascriptInterface only
 * takes effect on the next page load. Every load, HTTP or SSL error reports null to the bound
 * callback.
 */
package dalsanex.ixrovik.lib.picverifycode.webview

import android.content.Context
import android.graphics.Color
import android.net.http.SslError
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.util.Log
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.captcha.JsCaptchaBridge
import app.web.jsbridge.JsBridge

class VerifyCodeWebview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {
    /**
     * These are set by bindBridge and read in onPageFinished and the error handlers; they stay
     * null until bind.
     */
    private var bridgeName: String? = null
    private var bridgeToken: String? = null
    private var callback: JsCaptchaBridge.JsCaptchaCallback? = null

    init {
        setBackgroundColor(Color.parseColor("#00000000"))
        // Clearing both the colour and the drawable alpha keeps the view see-through over whatever
        // is behind it.
        background.alpha = 0

        initSettings()
        // The view stays hidden until onPageFinished makes it visible.
        visibility = GONE
    }

    private fun initSettings() {
        with(settings) {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true //支持js
            textZoom = 100
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            builtInZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            setNeedInitialFocus(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        initWebViewClient()
        webChromeClient = ChromeClient()
        // Content debugging is enabled only when this preference is true; the setting is
        // process-wide and applies to every WebView.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "web_debug_switch_preference",
                false
            )
        ) {
            setWebContentsDebuggingEnabled(true)
        }
    }

    class ChromeClient : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, title: String) {
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
        }

        /**
         * Alerts are confirmed immediately, and returning true suppresses the default dialog.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.confirm()
            return true
        }
    }

    private fun initWebViewClient() {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, s: String?) {
                super.onPageFinished(view, s)

                visibility = VISIBLE
                Log.d("loadJsInterface===", "onPageFinished loadJsInterface ua=${settings.userAgentString}")
                // The bridge script is built from the bound name and token, which are null if
                // bindBridge has not run yet.
                loadUrl("javascript:" + JsBridge.buildScript(bridgeName, bridgeToken))
            }

            override fun onReceivedError(view: WebView?, i: Int, s: String?, s1: String?) {
                super.onReceivedError(view, i, s, s1)
                // The request-based overloads can fire for subresources, so the callback may
                // receive null more than once per load.
                callback?.onCaptchaCalled(null)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                callback?.onCaptchaCalled(null)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                callback?.onCaptchaCalled(null)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                // By default the base implementation cancels the load, and null is then reported.
                super.onReceivedSslError(view, handler, error)
                callback?.onCaptchaCalled(null)
            }
        }
    }

    fun bindBridge(bridgeName: String?, token: String?, callback: JsCaptchaBridge.JsCaptchaCallback?) {
        this.bridgeName = bridgeName
        this.bridgeToken = token
        this.callback = callback
        // Without a name, no JavaScript interface is registered, though the token and callback are
        // still stored.
        if (bridgeName != null) {
            // JsCaptchaBridge receives this view, the token and the callback; the page sees it
            // under bridgeName after its next load.
            addJavascriptInterface(JsCaptchaBridge(this, token, callback), bridgeName)
        }
    }

    fun setUa(ua: String?) {
        if (ua != null) {
            val userAgent = settings.userAgentString
            // The text is appended with no separator, and each call appends again; for example,
            // "Mozilla/5.0 ..." plus "X" gives "Mozilla/5.0 ...X".
            val newUa = "$userAgent$ua"
            settings.userAgentString = newUa
        }

    }
}
