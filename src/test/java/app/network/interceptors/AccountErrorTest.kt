/*
 * Checks how the client handles the account error codes 481, 482, 405 and 483 from the stub
 * server. It covers which replies are resent once with a retry header, which sign the user out or
 * refresh the token, and which show a toast. It also checks that each code is broadcast once.
 */
package app.network.interceptors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import app.elder.account.Account
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import config.AppInfo
import core.AppComponents
import http.HttpClients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class AccountErrorTest {

    private val path = "/yyting/system/config.action"
    private val codes = mutableListOf<Int>()

    @Before
    fun listen() {
        // Each account-error broadcast adds its errorcode to codes, or 0 if the extra is missing.
        AppComponents.getInstance().broadcaster.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                codes.add(intent.getIntExtra("errorcode", 0))
            }
        }, IntentFilter(AppInfo.getPackageName() + ".action.account_error"))
    }

    private fun call(): String? {
        val body = HttpClients.post().url(AppInfo.readHost + path).build().execute()
        // Idling the main looper delivers the broadcasts and toasts posted during the call before
        // the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()
        return body
    }

    private fun signIn() = SharedPrefs.putString("app_elder_user_info", "account", "13800000000")

    private fun signedIn() = SharedPrefs.getString2("app_elder_user_info", "account", "") != ""

    /**
     * The toast carries a custom view, so its text is read from tips_success_msg.
     */
    private fun toastText() =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tips_success_msg).text.toString()

    /**
     * Gives the header values of the last two calls: the failed request and its resend.
     */
    private fun retryHeaders(name: String) =
        StubControl.calls(path).toList().takeLast(2).map { it.asJsonObject["headers"].asJsonObject[name]?.asString }

    @Test
    fun reply481IsResentOnceWithItsHeaderThenTheUserIsSignedOut() {
        // Each test first makes a call with nothing staged, so the staged failure meets the next
        // request.
        call()
        signIn()
        StubControl.failNext(path, 481)
        // The body holds the config reply, so the resend got through after the 481.
        assertTrue(call()!!.contains("elder_use_dns_change"))
        // The first request had no retry header; the resend carries it with the value 0.
        assertEquals(listOf(null, "0"), retryHeaders("code_retry_481"))
        assertEquals(listOf(481), codes)
        assertFalse(signedIn())
        assertTrue(toastText().startsWith("您的帐号已在其它地方登录"))
    }

    @Test
    fun reply482RefreshesTheTokenResendsOnceAndReportsTheChange() {
        call()
        val before = Account.getToken()
        StubControl.failNext(path, 482)
        assertTrue(call()!!.contains("elder_use_dns_change"))
        assertEquals(listOf(null, "0"), retryHeaders("code_retry_482"))
        // The resend went out with a new token.
        assertNotEquals(before, Account.getToken())
        assertEquals(listOf(482), codes)
    }

    @Test
    fun replies405And483AreReportedAsTheyAreAnd405OnlyWarns() {
        call()
        signIn()
        StubControl.failNext(path, 405)
        // These replies are not resent, and the call returns null.
        assertNull(call())
        assertTrue(signedIn())
        assertTrue(toastText().startsWith("您的帐号存在违规操作"))
        StubControl.failNext(path, 483)
        assertNull(call())
        assertEquals(listOf(405, 483), codes)
    }
}
