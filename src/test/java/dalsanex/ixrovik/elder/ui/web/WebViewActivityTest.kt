package dalsanex.ixrovik.elder.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.elder.user.UserPrefs
import app.elder.user.WebUrls
import app.prefs.SharedPrefs
import chapter.ChapterIndex
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import dalsanex.ixrovik.elder.ui.login.LoginActivity
import dalsanex.ixrovik.elder.ui.web.js.JsBridge
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import http.HttpClients
import http.awaitTrue
import stubserver.StubControl
import java.net.URL

/**
 * The web screen opened as its callers open it (data = url, extra "title"), and the page's bridge
 * calls made the way window.ElderJSBridge makes them: Robolectric's WebView runs no JS.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    private fun open(intent: Intent) = start(WebViewActivity::class.java, intent)

    private fun open(url: String, title: String?) =
        open(Intent(app, WebViewActivity::class.java).setData(Uri.parse(url)).putExtra("title", title))

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun title(activity: WebViewActivity) = texts(activity.findViewById(R.id.title_bar_view))

    private fun web(activity: WebViewActivity): ShadowWebView = shadowOf(activity.webView)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A page's bridge call, then what the page's callback was handed (the last script run). */
    private fun pageCall(activity: WebViewActivity, action: String, sub: String, data: String = "{}"): String {
        val bridge = web(activity).getJavascriptInterface(WebViewActivity.NATIVE_BRIDGE) as JsBridge
        bridge.call(action, sub, "{\"callbackId\":\"__tscb__1\",\"data\":$data}")
        idle()
        return web(activity).lastLoadedUrl
    }

    /** A user-info answer that an earlier test left in flight would log the user in: it lands first. */
    @Before
    fun guest() {
        awaitTrue { HttpClients.getInstance().client.dispatcher.runningCallsCount() == 0 }
        idle()
        UserPrefs.clearUser()
    }

    @After
    fun closeScreensAndLogOut() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        UserPrefs.clearUser()
        // Home's user-info call stored the server time in the settings, which a static cache keeps
        SharedPrefs.getPreferences("app_elder_settings").edit().clear().commit()
    }

    /** J42: 帮助与反馈 on the My tab opens the web screen on the help page that the stub server serves. */
    @Test
    fun helpFromTheMyTabLoadsTheServedPage() {
        val home = start(HomeActivity::class.java, Intent(app, HomeActivity::class.java))
        home.findViewById<View>(R.id.nav_my).performClick()
        idle()
        home.findViewById<View>(R.id.feedbackLayout).performClick()
        val activity = open(shadowOf(app).nextStartedActivity)
        assertEquals(WebUrls.helpIndexUrl, web(activity).lastLoadedUrl)
        assertTrue(title(activity).contains("帮助与反馈"))
        // the help URL's host is a fixed placeholder (WebUrls); the stub server serves its path
        val page = URL(StubControl.host() + URL(WebUrls.helpIndexUrl).path).readText()
        assertTrue(page.contains("<title>帮助与反馈</title>") && page.contains("getData('USERINFO'"))
    }

    @Test
    fun pageTitleUnlessTheCallerGaveOne_backGoesThroughHistory() {
        assertTrue(title(open(WebUrls.helpUrl932, "用户协议")).contains("用户协议"))

        val url = WebUrls.helpUrl938
        val activity = open(url, null)
        assertEquals(url, web(activity).lastLoadedUrl)
        // the WebView reports the served page's <title>; the bridge script goes on the finished page
        val pageTitle = Regex("<title>(.*)</title>").find(URL(url).readText())!!.groupValues[1]
        web(activity).webChromeClient.onReceivedTitle(activity.webView, pageTitle)
        assertTrue(title(activity).contains("联系我们"))
        web(activity).webViewClient.onPageFinished(activity.webView, url)
        assertTrue(web(activity).lastLoadedUrl.startsWith("javascript:!(function"))

        web(activity).pushEntryToHistory(url)
        web(activity).pushEntryToHistory(WebUrls.helpUrl934)
        activity.onBackPressed()
        assertEquals(1, web(activity).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** J42: user info for a guest and, after the login the page asked for, for the user; openNative; close. */
    @Test
    fun bridgeCallsReachTheNativeSide() {
        val activity = open(WebUrls.cancellationUrl, null)
        val guest = pageCall(activity, "getData", "USERINFO")
        assertTrue(guest, guest.startsWith("javascript:ElderJSBridge.callbacks['__tscb__1']("))
        assertTrue(guest.contains("\"status\":-1,\"msg\":\"未登录\""))

        // a guest's login call opens the login screen and waits for the login (ChapterIndex(0))
        pageCall(activity, "invoke", "login")
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        SharedPrefs.putString("app_elder_user_info", "token", "t1")
        SharedPrefs.putString("app_elder_user_info", "account", "13800000000")
        SharedPrefs.putString("app_elder_user_info", "nickName", "老王")
        EventBus.getDefault().post(ChapterIndex(0))
        idle()
        val user = web(activity).lastLoadedUrl
        assertNotEquals(guest, user)
        assertTrue(user.contains("\"nickname\":\"老王\"") && user.contains("\"status\":0"))

        pageCall(activity, "setData", "TITLE", "{\"title\":\"活动\"}")
        assertTrue(title(activity).contains("活动"))
        // MPARAM's key is hidden and not decoded (KeyProvider gives none): the call fails, and the
        // page's callback hears -1
        assertTrue(pageCall(activity, "getData", "MPARAM").contains("\"status\":-1"))

        pageCall(activity, "openNative", "1015")
        assertEquals("dalsanex.ixrovik.elder.ui.settings.AboutActivity",
            shadowOf(app).nextStartedActivity.component?.className)
        pageCall(activity, "invoke", "closeWebview")
        assertTrue(activity.isFinishing)
    }
}
