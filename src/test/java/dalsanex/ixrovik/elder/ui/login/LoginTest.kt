/*
 * Tests phone login. InputValidator must toast for empty and malformed numbers. LoginActivity is
 * then driven against the stub server: a short number is refused, and a valid one passes the
 * captcha when the online config asks for it. The SMS code is read from the stub log, and login is
 * blocked until the agreement box is ticked. The activity must then finish with the account stored
 * and one ChapterIndex event of value 0 received. UserPrefs is cleared before and after each test.
 */
package dalsanex.ixrovik.elder.ui.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.captcha.JsCaptchaBridge
import app.elder.user.UserPrefs
import app.onlineconfig.OnlineConfigStore
import captcha.CaptchaDialogFragment
import chapter.ChapterIndex
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.InputValidator
import dalsanex.ixrovik.lib.picverifycode.webview.VerifyCodeWebview
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Returns an empty string when no toast has been shown; otherwise it prefers the success
     * layout's message view and falls back to R.id.message.
     */
    private fun toastText(): String {
        val view = ShadowToast.getLatestToast()?.view ?: return ""
        return (view.findViewById<TextView>(R.id.tips_success_msg) ?: view.findViewById<TextView>(R.id.message)).text.toString()
    }

    @Before
    fun guest() = UserPrefs.clearUser()

    @After
    fun loggedOut() = UserPrefs.clearUser()

    @Test
    fun invalidPhoneShowsItsMessage() {
        assertFalse(InputValidator.validatePhone(""))
        assertEquals("请输入手机号", toastText())
        // Eleven digits yet rejected, so the check is more than a length test: "12812345678" fails
        // where "13812345678" passes.
        assertFalse(InputValidator.validatePhone("12812345678"))
        assertEquals("手机号格式不正确", toastText())
        assertTrue(InputValidator.validatePhone("13812345678"))
    }

    private var loggedIn = 0

    @Subscribe
    fun onLogin(event: ChapterIndex) { if (event.value == 0) loggedIn++ }

    private fun idleUntil(done: () -> Boolean) {
        // Polls at most 200 times, idling the main looper and sleeping 20 ms between checks, so it
        // gives up silently after about 4 s; callers assert afterwards.
        repeat(200) { if (!done()) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } }
    }

    /** J29 on the screen: a bad phone asks for no code; the box must be ticked; the server's code logs in. */
    @Test
    fun loginScreenChecksThePhoneAndTheAgreementThenLogsInWithTheServersCode() {
        val phone = "13900000029"
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phoneEt = activity.findViewById<EditText>(R.id.et_phone_number)
        val getCode = activity.findViewById<TextView>(R.id.tv_request_verify_code)
        // Ten digits, one short of the number used below.
        phoneEt.setText("1390000002")
        getCode.performClick()
        assertEquals("手机号格式不正确", toastText())

        phoneEt.setText(phone)
        getCode.performClick()
        // the online switch at "0" (the stub server's config, once synced) asks for a captcha first
        if (OnlineConfigStore.getConfigValue(activity, "elder_switch_pic_verify_code") == "0") {
            ShadowLooper.idleMainLooper()
            val captcha = activity.supportFragmentManager.findFragmentByTag("login") as CaptchaDialogFragment
            val webView = captcha.requireView().findViewById<VerifyCodeWebview>(R.id.webview)
            (shadowOf(webView).getJavascriptInterface("_ElderJSBridge") as JsCaptchaBridge)
                .call("invoke", "callCaptcha", """{"callbackId":"1","data":{"ret":0,"ticket":"t1","randstr":"r"}}""")
        }
        idleUntil { toastText() == "验证码已发送至$phone" }
        assertEquals("验证码已发送至$phone", toastText())
        // The code is the last word of the newest stub log line for this phone.
        val code = StubControl.log().map { it.asString }.last { it.startsWith("SMS code for $phone") }.substringAfterLast(' ')
        activity.findViewById<EditText>(R.id.et_verify_code).setText(code)

        val login = activity.findViewById<TextView>(R.id.btn_login)
        val logins = StubControl.calls("/yyting/usercenter/verifyLogin.action").size()
        login.performClick()
        assertEquals("请先阅读并同意用户协议", toastText())
        // An unchanged call count shows the unticked box stops the request before it is sent.
        assertEquals(logins, StubControl.calls("/yyting/usercenter/verifyLogin.action").size())
        assertFalse(activity.isFinishing)

        // Subscribed only around the successful login, so loggedIn counts just that event.
        EventBus.getDefault().register(this)
        activity.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        login.performClick()
        idleUntil { activity.isFinishing }
        EventBus.getDefault().unregister(this)
        assertTrue(activity.isFinishing)
        assertTrue(UserPrefs.isLoggedIn())
        assertEquals(phone, UserPrefs.getAccount())
        assertEquals(1, loggedIn)
    }
}
