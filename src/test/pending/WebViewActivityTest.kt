package dalsanex.ixrovik.elder.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.elder.user.WebUrls
import app.prefs.SharedPrefs
import chapter.ChapterIndex
import dalsanex.ixrovik.elder.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.net.URL

/**
 * The web screen opened as its callers open it (data = url, extra "title"), and the page's bridge
 * calls made the way window.ElderJSBridge makes them: Robolectric's WebView runs no JS. The screen
 * is reached by name, so this compiles while it is out of the build (it waits for BaseActivity,
 * UserPrefs and PublishJumper) and is skipped until it is in.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val name = "dalsanex.ixrovik.elder.ui.web.WebViewActivity"

    private fun screen(): Class<out Activity>? = try {
        Class.forName(name).asSubclass(Activity::class.java)
    } catch (e: ClassNotFoundException) {
        null
    }

    @Before
    fun webScreenInBuild() = assumeTrue("WebViewActivity is not in the build yet", screen() != null)

    private fun open(url: String, title: String?): Activity {
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), name)
            .setData(Uri.parse(url)).putExtra("title", title)
        return Robolectric.buildActivity(screen()!!, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun title(activity: Activity) = texts(activity.findViewById(R.id.title_bar_view))

    private fun web(activity: Activity): ShadowWebView = shadowOf(activity.findViewById<WebView>(R.id.web_view))

    /** A page's bridge call, then what the page's callback was handed (the last script run). */
    private fun pageCall(activity: Activity, action: String, sub: String, data: String = "{}"): String {
        val bridge = web(activity).getJavascriptInterface("_ElderJSBridge")
        bridge.javaClass.getMethod("call", String::class.java, String::class.java, String::class.java)
            .invoke(bridge, action, sub, "{\"callbackId\":\"__tscb__1\",\"data\":$data}")
        shadowOf(Looper.getMainLooper()).idle()
        return web(activity).lastLoadedUrl
    }

    @Test
    fun opensTheStubServersPageWithItsTitle_backGoesThroughHistory() {
        assertTrue(title(open(WebUrls.helpUrl932, "用户协议")).contains("用户协议"))

        val url = WebUrls.helpUrl938
        val activity = open(url, null)
        val view = activity.findViewById<WebView>(R.id.web_view)
        assertEquals(url, web(activity).lastLoadedUrl)
        // the WebView reports the served page's <title>; the bridge script goes on the finished page
        val pageTitle = Regex("<title>(.*)</title>").find(URL(url).readText())!!.groupValues[1]
        web(activity).webChromeClient.onReceivedTitle(view, pageTitle)
        assertTrue(title(activity).contains("联系我们"))
        web(activity).webViewClient.onPageFinished(view, url)
        assertTrue(web(activity).lastLoadedUrl.startsWith("javascript:!(function"))

        web(activity).pushEntryToHistory(url)
        web(activity).pushEntryToHistory(WebUrls.helpUrl934)
        activity.onBackPressed()
        assertEquals(1, web(activity).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bridgeCallsReachTheNativeSide() {
        val activity = open(WebUrls.cancellationUrl, null)
        val guest = pageCall(activity, "getData", "USERINFO")
        assertTrue(guest, guest.startsWith("javascript:ElderJSBridge.callbacks['__tscb__1']("))
        assertTrue(guest.contains("\"status\":-1,\"msg\":\"未登录\""))

        // a guest's login call waits for the login (LoginActivity posts ChapterIndex(0)), then the page gets the user
        pageCall(activity, "invoke", "login")
        SharedPrefs.putString("app_elder_user_info", "token", "t1")
        SharedPrefs.putString("app_elder_user_info", "account", "13800000000")
        SharedPrefs.putString("app_elder_user_info", "nickName", "老王")
        EventBus.getDefault().post(ChapterIndex(0))
        shadowOf(Looper.getMainLooper()).idle()
        val user = web(activity).lastLoadedUrl
        assertNotEquals(guest, user)
        assertTrue(user.contains("\"nickname\":\"老王\"") && user.contains("\"status\":0"))

        val titled = pageCall(activity, "setData", "TITLE", "{\"title\":\"活动\"}")
        assertTrue(title(activity).contains("活动"))
        // MPARAM's key is hidden and not decoded (KeyProvider gives none): the call fails, no answer
        assertEquals(titled, pageCall(activity, "getData", "MPARAM"))

        pageCall(activity, "openNative", "1015")
        assertEquals("dalsanex.ixrovik.elder.ui.settings.AboutActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        pageCall(activity, "invoke", "closeWebview")
        assertTrue(activity.isFinishing)
    }
}
