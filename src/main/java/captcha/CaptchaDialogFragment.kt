/*
 * Shows a full-frame dialog that loads a captcha page in a VerifyCodeWebview and hands the page's
 * result back through an activity-scoped CaptchaViewModel. Callers build it with create or
 * Builder, and both store every setting in the arguments bundle. onCreateView reads the arguments
 * back, sets up the webview and loads the URL, and onViewCreated then obtains the view model. When
 * the page reports a result, the callback stamps the request code on it, posts it to captchaData
 * and dismisses the dialog. Callers get results by registering through observeResult or
 * observeAnyResult on the same activity, optionally filtered by request code.
 */
package captcha

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.captcha.JsCaptchaBridge
import dalsanex.ixrovik.elder.R
import util.ScreenUtil

import dalsanex.ixrovik.lib.picverifycode.data.CallCaptchaData
import dalsanex.ixrovik.lib.picverifycode.data.JsCallData
import dalsanex.ixrovik.lib.picverifycode.webview.VerifyCodeWebview

import viewmodel.CaptchaViewModel

class CaptchaDialogFragment : DialogFragment(), View.OnClickListener {

    private var webview: VerifyCodeWebview? = null

    /**
     * Set in onViewCreated only when the fragment has an activity; while it is null, a captcha
     * result is not delivered and the error toast is shown instead.
     */
    private var viewModel: CaptchaViewModel? = null

    private var url: String? = null
    private var ua: String? = null
    private var jsBridge: String? = null
    private var localJsBridge: String? = null
    /**
     * Copied onto each result so that observers registered with a non-zero code can pick out their
     * own results.
     */
    private var requestCode = 0
    /**
     * A zero width or height means the matching screen dimension is used; see dialogWidth and
     * dialogHeight.
     */
    private var width = 0
    private var height = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, themeRes)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_captcha, container, false)
        // Must run before setupWebView, which uses the ua, bridge names and url read here.
        readArguments()
        setupWebView(view)
        applyFullscreenFlags()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping outside closes the dialog without the page callback, so nothing is posted in
        // that case.
        dialog!!.setCanceledOnTouchOutside(true)
        initViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog window exists, and again on configuration changes so
        // a default full-screen size follows the new screen dimensions.
        applyWindowSize()
    }

    override fun onClick(view: View?) {
        when (view?.id) {}
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyWindowSize()
    }

    /**
     * 读取参数
     */
    private fun readArguments() {
        // Without an arguments bundle every field keeps its default: url stays null so the webview
        // loads an empty string, and the size falls back to full screen.
        val bundle = arguments
        if (bundle != null) {
            url = bundle.getString(URL)
            ua = bundle.getString(UA)
            jsBridge = bundle.getString(JSBRIDGE)
            localJsBridge = bundle.getString(LOCAL_JSBRIDGE)
            requestCode = bundle.getInt(REQUEST_CODE)
            width = bundle.getInt(WIDTH)
            height = bundle.getInt(HEIGHT)
        }
    }

    /**
     * 初始化WebView配置
     */
    private fun setupWebView(view: View) {
        webview = view.findViewById(R.id.webview)
        webview!!.setUa(ua)
        webview!!.bindBridge(
            jsBridge,
            localJsBridge,
            object : JsCaptchaBridge.JsCaptchaCallback {
                // Every path ends in dismissAllowingStateLoss, so the dialog closes after a single
                // report whether or not the result was delivered; a null call or null payload only
                // shows the error toast.
                override fun onCaptchaCalled(data: JsCallData<CallCaptchaData>?) {
                    Log.d("jscall===", (data == null).toString())
                    if (data != null) {
                        val callResult = data.data
                        if (callResult != null) {
                            // The page's result does not carry the caller's code, so the code from
                            // the arguments is written onto it; CaptchaObserver compares against
                            // this value.
                            callResult.requestCode = requestCode
                            // postValue hands the value over to the main thread, so this works
                            // from any calling thread; the elvis branch runs only when viewModel
                            // is null.
                            viewModel?.captchaData?.postValue(callResult)?:run {
                                showNetworkErrorToast()
                            }
                        }else{
                            showNetworkErrorToast()
                        }
                        
                    }else{
                        showNetworkErrorToast()
                    }
                    dismissAllowingStateLoss()
                }

                override fun onCloseWebview() {
                    dismissAllowingStateLoss()
                }
            })
        webview!!.loadUrl(url?:"")
    }

    /**
     * 初始化全屏显示相关配置
     */
    private fun applyFullscreenFlags() {
        // API 28 is the first level that has layoutInDisplayCutoutMode; on older versions none of
        // these window changes are made.
        if (Build.VERSION.SDK_INT >= 28) {
            val dialog = dialog
            val window = dialog?.window
            // Content is laid out behind the status bar; with the transparent status bar and
            // short-edge cutout mode, the page can fill the display.
            window?.decorView?.systemUiVisibility =
                ((View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE))
            window?.addFlags(Int.MIN_VALUE)
            window?.statusBarColor = Color.TRANSPARENT
            val attrs = window?.attributes
            attrs?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The attributes are reassigned because changes to the returned object only take
            // effect once they are set back on the window.
            window?.attributes = attrs
        }
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        activity?.let{
            // Scoped to the host activity, so this is the same instance that observeResult
            // registers on when it is given that activity.
            val factory = ViewModelProvider.NewInstanceFactory()
            viewModel = ViewModelProvider(it, factory).get(CaptchaViewModel::class.java)
        }
    }

    /**
     * 刷新宽高
     */
    private fun applyWindowSize() {
        // This guard also protects dialogWidth and dialogHeight, which call context!!.
        if (context == null || activity == null) return
        val window = dialog?.window
        if(window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Example: a width argument of 0 and a height of 800 give a window as wide as the
            // screen and 800 pixels tall.
            window.setLayout(dialogWidth, dialogHeight)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * 返回宽：默认全屏
     */
    private val dialogWidth: Int
        get() {
            var width = this.width
            if (width == 0) {
                width = ScreenUtil.getScreenWidth(context!!)
            }
            return width
        }

    /**
     * 返回高：默认全屏
     */
    private val dialogHeight: Int
        get() {
            var height = this.height
            if (height == 0) {
                height = ScreenUtil.getScreenHeight(context!!)
            }
            return height
        }

    private fun showNetworkErrorToast() {
        context?.let{
            // Posted to the main looper so the toast is created on the main thread, whatever
            // thread the bridge callback runs on.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(it,"网络异常，请切换网络后重试，或联系客服",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val themeRes: Int
        private get() = R.style.CaptchaDialog

    /**
     * Only the URL and the bridge names can be set here. ua stays null, requestCode stays 0 and
     * both sizes stay 0, so a built dialog is full screen and its results carry code 0, which only
     * observers registered with code 0 accept.
     */
    class Builder {
        private var url: String? = null
        private var ua: String? = null
        private var jsBridge: String? = null
        private var localJsBridge: String? = null
        private var requestCode = 0
        private var width = 0
        private var height = 0
        fun setJsBridges(jsBridge: String?, localJsBridge: String?): Builder {
            this.jsBridge = jsBridge
            this.localJsBridge = localJsBridge
            return this
        }



        fun setUrl(url: String?): Builder {
            this.url = url
            return this
        }

        fun build(): CaptchaDialogFragment {
            return create(
                url,
                ua,
                jsBridge,
                localJsBridge,
                requestCode,
                width,
                height
            )
        }
    }

    companion object {

        /**
         * 参数名
         */
        private const val URL = "url"
        private const val UA = "ua"
        private const val JSBRIDGE = "jsbridge"
        private const val LOCAL_JSBRIDGE = "local_jsbridge"
        private const val REQUEST_CODE = "request_code"
        private const val WIDTH = "width"
        private const val HEIGHT = "height"

        /**
         * The settings travel in the arguments bundle rather than in fields, so they are still
         * there when the system recreates the fragment and readArguments runs again.
         */
        fun create(
            url: String?,
            ua: String?,
            jsBridge: String?,
            localJsBridge: String?,
            requestCode: Int,
            width: Int,
            height: Int
        ): CaptchaDialogFragment {
            val callback = CaptchaDialogFragment()
            val args = Bundle()
            args.putString(URL, url)
            args.putString(UA, ua)
            args.putString(JSBRIDGE, jsBridge)
            args.putString(LOCAL_JSBRIDGE, localJsBridge)
            args.putString(LOCAL_JSBRIDGE, localJsBridge)
            args.putString(LOCAL_JSBRIDGE, localJsBridge)
            args.putInt(REQUEST_CODE, requestCode)
            args.putInt(WIDTH, width)
            args.putInt(HEIGHT, height)
            callback.arguments = args
            return callback
        }

        fun observeResult(
            owner: ComponentActivity?,
            lifecycleOwner: ComponentActivity?,
            requestCode: Int,
            reactor: ((CallCaptchaData) -> Unit)?
        ): Observer<CallCaptchaData> {
            // The observer is returned even when it was not registered, so the caller can keep it
            // for removal either way.
            val observer = CaptchaObserver(requestCode, reactor)
            if (owner != null && lifecycleOwner != null) {
                val vm = ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory()).get(
                    CaptchaViewModel::class.java
                )
                // For a non-zero code, the live data first gets a fresh CallCaptchaData, so the
                // value delivered when the observer becomes active is that object rather than an
                // earlier result; setting value directly must happen on the main thread.
                if (requestCode != 0) {
                    vm.captchaData.value = CallCaptchaData()
                }
                vm.captchaData.observe(lifecycleOwner, observer)
            }
            return observer
        }

        fun observeAnyResult(
            owner: ComponentActivity?,
            lifecycleOwner: ComponentActivity?,
            reactor: ((CallCaptchaData) -> Unit)?
        ): Observer<CallCaptchaData> {
            // Code 0 turns off the request-code filter, so this observer receives every result
            // posted to the activity's view model.
            return observeResult(owner, lifecycleOwner, 0, reactor)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        // Showing after the host's state is saved does not throw, but the dialog may then be
        // missing after state restoration.
        transaction.commitAllowingStateLoss()
    }

    private class CaptchaObserver(
        private val requestCodeFilter: Int,
        private val callback: ((CallCaptchaData) -> Unit)?
    ) : Observer<CallCaptchaData> {

        override fun onChanged(value: CallCaptchaData) {
            // Example: filter 5 passes a value with requestCode 5 and drops one with 3; filter 0
            // passes both.
            if (requestCodeFilter != 0 && requestCodeFilter != value.requestCode) return
            callback?.invoke(value)
        }
    }
}
