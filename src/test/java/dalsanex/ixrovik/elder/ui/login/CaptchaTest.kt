/*
 * Drives the captcha dialog end to end. A host activity registers a result observer, and the
 * dialog loads the stub server's captcha page in its WebView. A callCaptcha message is then sent
 * straight to the registered JavaScript bridge. Its ticket must reach the observer, and the dialog
 * must be dismissed.
 */
package dalsanex.ixrovik.elder.ui.login

import androidx.appcompat.app.AppCompatActivity
import app.captcha.JsCaptchaBridge
import captcha.CaptchaDialogFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.lib.picverifycode.data.CallCaptchaData
import dalsanex.ixrovik.lib.picverifycode.webview.VerifyCodeWebview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class CaptchaTest {

    /** J43: the page's callCaptcha result reaches the login screen's observer and closes the dialog. */
    @Test
    fun captchaResultReachesTheObserver() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<CallCaptchaData>()
        // Registered before the dialog is shown, so the result sent below has an observer to
        // reach.
        CaptchaDialogFragment.observeAnyResult(activity, activity) { results.add(it) }
        val dialog = CaptchaDialogFragment.Builder()
            .setUrl(StubControl.host() + "/h5/newCaptcha")
            .setJsBridges("_ElderJSBridge", "ElderJSBridge")
            .build()
        dialog.show(activity.supportFragmentManager, "login")
        // Runs the pending main-thread work, so the dialog's view and WebView exist and the URL
        // has been loaded before they are read.
        ShadowLooper.idleMainLooper()
        val webView = dialog.requireView().findViewById<VerifyCodeWebview>(R.id.webview)
        assertEquals(StubControl.host() + "/h5/newCaptcha", shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("_ElderJSBridge") as JsCaptchaBridge
        // The JSON carries ret 0 with ticket t1, which the assertion below looks for in the last
        // collected result.
        bridge.call("invoke", "callCaptcha", """{"callbackId":"1","data":{"ret":0,"ticket":"t1","randstr":"r"}}""")
        ShadowLooper.idleMainLooper()
        assertEquals("t1", results.last().ticket)
        // Either state is accepted, since the dismissal may still be under way after the looper
        // idles.
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }
}
