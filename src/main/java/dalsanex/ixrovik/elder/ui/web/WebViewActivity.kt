/*
 * Hosts a web page in a WebView and connects it to native screens. JsBridge is registered before
 * the first load and receives this activity as its ShareHandler, along with uiHandler. The
 * page-side script is injected again each time a page finishes loading. uiHandler carries out each
 * request on the main looper, chosen by msg.what. Replies reach the page through JsScripts.callJs,
 * keyed by the page's callbackId. Login and picture requests keep that id in a field until
 * onLoginEvent or onActivityResult answers it.
 */
package dalsanex.ixrovik.elder.ui.web

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.jump.UrlOpener
import app.wechat.share.WeChatShareHelper
import chapter.ChapterIndex
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.web.js.JsBridge
import dalsanex.ixrovik.elder.ui.web.js.JsCallback
import dalsanex.ixrovik.elder.ui.web.js.JsDataResult
import dalsanex.ixrovik.elder.ui.web.js.JsShareCallback
import dalsanex.ixrovik.elder.ui.web.js.JsonShareBitmapCallBack
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.view.TitleBarView
import dialog.ElderDialog2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.web.jsbridge.JsBridge as JsScripts

/**
 * 网页
 *
 * Loads intent.data. Extras: "title" (kept instead of the page's own title), "need_share" (the
 * page may show a share button, default true). The page talks to the app through
 * window.ElderJSBridge, which calls the native object _ElderJSBridge.
 */
open class WebViewActivity : BaseActivity(), JsBridge.ShareHandler {

    private lateinit var titleBar: TitleBarView
    lateinit var webView: WebView
    private lateinit var jsBridge: JsBridge
    /**
     * When this is non-empty, titles reported by onReceivedTitle are ignored and this title stays
     * on the bar.
     */
    private var fixedTitle: String? = null
    private var needShare = true
    /**
     * The page sets this through setShareData. While it is null, share falls back to the WebView's
     * own title and URL.
     */
    private var shareData: JsShareCallback.JsShareData? = null
    // page callbacks waiting for login and for a picture
    private var loginCallbackId: String? = null
    private var pictureCallbackId: String? = null

    /**
     * Runs the bridge's requests on the main thread. msg.what picks the action, and unknown codes
     * do nothing.
     */
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Code 0 shows the title bar and code 1 hides it.
                0 -> titleBar.visibility = View.VISIBLE
                1 -> titleBar.visibility = View.GONE
                2 -> finish()
                3 -> showDialog(msg.data)
                // The page's callback id and its JSON payload arrive in the message Bundle, not in
                // obj.
                4 -> JsScripts.callJs(webView, JS_BRIDGE, msg.data.getString("callbackId"), msg.data.getString("data"))
                5 -> titleBar.setTitle(msg.obj as String?)
                6 -> ToastUtils.showText(msg.obj as String?)
                7 -> {
                    // The id is kept until onLoginEvent answers it. A second login request before
                    // then replaces the first id.
                    loginCallbackId = msg.obj as String?
                    OneKeyLoginHelper.start(this@WebViewActivity, null)
                }
                8 -> share((msg.obj as JsShareCallback).data, null, 4)
                // The share text appears only when the page announces sharing and the intent did
                // not set need_share to false.
                9 -> if (needShare) titleBar.setRightText(getString(R.string.web_share))
                // 支付、置换完成：刷新用户信息后关闭
                10, 11 -> {
                    // This ChapterIndex(2) also reaches onLoginEvent, which ignores it because
                    // only value 0 answers a pending login.
                    EventBus.getDefault().post(ChapterIndex(2))
                    finish()
                }
                12 -> shareBitmap(msg.obj as JsonShareBitmapCallBack)
                // An arg1 of 0 passes true to setStatusBarDark; any other value passes false.
                13 -> setStatusBarDark(msg.arg1 == 0)
            }
        }
    }

    override fun getTrackId(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        titleBar = findViewById(R.id.title_bar_view)
        webView = findViewById(R.id.web_view)
        fixedTitle = intent.getStringExtra("title")
        needShare = intent.getBooleanExtra("need_share", true)
        titleBar.setTitle(fixedTitle)
        titleBar.setLeftClickIVListener { onBackPressed() }
        // Tapping the right text shares whatever setShareData last stored, as a type 4 share with
        // no picture.
        titleBar.setRightClickListener { share(shareData, null, 4) }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        jsBridge = JsBridge(this, this, uiHandler)
        // The interface is added before loadUrl so the native object exists on the very first
        // page.
        webView.addJavascriptInterface(jsBridge, NATIVE_BRIDGE)
        val urlOpener = UrlOpener(this)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean =
                urlOpener.shouldOverrideUrl(view, url)

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Injected page globals do not survive navigation, so the ElderJSBridge script is
                // injected after every finished page rather than once.
                view.loadUrl("javascript:" + JsScripts.buildScript(NATIVE_BRIDGE, JS_BRIDGE))
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (fixedTitle.isNullOrEmpty()) titleBar.setTitle(title)
            }
        }
        EventBus.getDefault().register(this)
        // Without intent data nothing is loaded, and the screen stays blank.
        intent.data?.let { webView.loadUrl(it.toString()) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through the WebView history first and leaves the screen only when no history
        // remains.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Drops queued bridge messages so that none of them runs against the destroyed WebView.
        uiHandler.removeCallbacksAndMessages(null)
        webView.destroy()
        super.onDestroy()
    }

    /**
     * 登录成功后把用户信息交给等待登录的页面回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: ChapterIndex) {
        // A null id means no page is waiting. Any event value other than 0 keeps the id for a
        // later event.
        val callbackId = loginCallbackId ?: return
        if (event.value != 0) return
        loginCallbackId = null
        val head = JsCallback()
        head.callbackId = callbackId
        // The head carries only the saved callbackId. The bridge therefore answers that waiting
        // callback with USERINFO data, as if the page had asked for it.
        jsBridge.call("getData", "USERINFO", Gson().toJson(head))
    }

    override fun setShareData(data: JsShareCallback.JsShareData?) {
        shareData = data
    }

    override fun takePicture(callbackId: String?) {
        pictureCallbackId = callbackId
        // The picked item comes back through onActivityResult under REQUEST_PICTURE.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICTURE) return
        val picture = data?.data
        // A picked picture answers status 0 with its URI string in msg. A cancel, or a result with
        // no URI, answers -1 with an empty msg.
        if (resultCode == RESULT_OK && picture != null) answer(pictureCallbackId, 0, picture.toString())
        else answer(pictureCallbackId, -1, "")
        pictureCallbackId = null
    }

    private fun showDialog(args: Bundle) {
        // Confirm answers status 0 and cancel answers -1, both to the callbackId taken from the
        // Bundle.
        ElderDialog2.Builder(this)
            .setTitleText(args.getString("title") ?: "")
            .setMessage(args.getString("content") ?: "")
            .setLeftAction(getString(R.string.web_dialog_confirm)) { dialog: Dialog ->
                dialog.dismiss()
                answer(args.getString("callbackId"), 0, "")
            }
            .setRightAction(getString(R.string.web_dialog_cancel)) { dialog: Dialog ->
                dialog.dismiss()
                answer(args.getString("callbackId"), -1, "")
            }
            .build()
            .show()
    }

    /**
     * Every reply carries an empty JsResult as data, so the page receives an object rather than
     * null. The reply also holds status, msg and the callbackId repeated inside the JSON.
     */
    private fun answer(callbackId: String?, status: Int, msg: String) {
        val res = JsDataResult()
        res.data = JsDataResult.JsResult()
        res.status = status
        res.msg = msg
        res.callbackId = callbackId
        JsScripts.callJs(webView, JS_BRIDGE, callbackId, Gson().toJson(res))
    }

    private fun share(data: JsShareCallback.JsShareData?, bitmap: Bitmap?, type: Int) {
        // Missing fields fall back to the page title, the current URL and a chat share. desc may
        // stay null.
        WeChatShareHelper.share(
            data?.title ?: webView.title,
            data?.desc,
            data?.url ?: webView.url,
            bitmap,
            data?.shareType ?: "wechat",
            type
        )
    }

    private fun shareBitmap(callBack: JsonShareBitmapCallBack) {
        // Without data, nothing is shared and nothing is reported back to the page.
        val data = callBack.data ?: return
        Glide.with(this).asBitmap().load(data.imageUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Only a successfully loaded image is shared, on its own as type 1. A failed load
                // ends without any share.
                WeChatShareHelper.share(null, null, null, resource, data.shareType ?: "wechat", 1)
            }

            // This stays empty because the bitmap goes straight to the share helper and this
            // target does not keep it.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    companion object {
        const val NATIVE_BRIDGE = "_ElderJSBridge"
        const val JS_BRIDGE = "ElderJSBridge"
        private const val REQUEST_PICTURE = 3001
    }
}
