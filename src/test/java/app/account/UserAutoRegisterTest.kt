/*
 * Checks that a device with no stored token registers with the stub server and stores the new user
 * and token. It also checks that a failed registration falls back to a temporary token. Call
 * counts are read before each action and compared afterwards, since the stub keeps the calls of
 * earlier tests.
 */
package app.account

import android.Manifest
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import config.AppInfo
import dalsanex.ixrovik.elder.ui.LogoActivity
import http.HttpClients
import http.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class UserAutoRegisterTest {

    private val registerPath = "/yyting/usercenter/AutoRegister.action"
    private val tempTokenPath = "/yyting/usercenter/tempToken.action"
    private val configPath = "/yyting/system/config.action"
    private val strategyPath = "/yyting/userclient/ClientGetStrategy.action"

    @Before
    fun noTokenYet() {
        // Emptying the user preferences removes any token, so the next request has to obtain one.
        SharedPrefs.getPreferences("app_elder_user_info").edit().clear().commit()
    }

    @Test
    fun firstCallRegistersTheDeviceAndKeepsTheUser() {
        // A plain config request is enough to start registration, because no token is stored yet.
        HttpClients.post().url(AppInfo.readHost + configPath).build().execute()
        val token = UserPrefs.getToken()!!
        assertTrue(token.isNotEmpty())
        assertTrue(UserPrefs.getUserId() > 0)
        // The stored lrid is the user id with an lr prefix: user 57 gives lr57.
        assertEquals("lr" + UserPrefs.getUserId(), SharedPrefs.getString2("app_elder_user_info", "lrid", ""))
        // the registration carried the encrypted device info and its signature; the call, the new token
        val register = StubControl.calls(registerPath).last().asJsonObject["query"].asJsonObject
        assertTrue(register["meta"].asString.isNotEmpty())
        assertTrue(register.has("sc"))
        assertEquals(token, StubControl.calls(configPath).last().asJsonObject["query"].asJsonObject["token"].asString)
    }

    @Test
    fun failedRegistrationFallsBackToATemporaryToken() {
        val tempCalls = StubControl.calls(tempTokenPath).size()
        // The next registration answers with status 1, which has to count as a failure.
        StubControl.statusNext(registerPath, 1)
        val token = UserAutoRegister().obtainToken()
        assertEquals(tempCalls + 1, StubControl.calls(tempTokenPath).size())
        assertEquals(token, UserPrefs.getToken())
        assertNotEquals("", token)
        // A user id of -1 shows that no account came out of the fallback.
        assertEquals(-1, UserPrefs.getUserId())
        // a registration the server can't answer falls back the same way
        StubControl.failNext(registerPath, 500)
        assertNotEquals("", UserAutoRegister().obtainToken())
        assertEquals(tempCalls + 2, StubControl.calls(tempTokenPath).size())
    }

    /** J28: the launcher's config and strategy syncs both find no token; one registration serves both. */
    @Test
    fun firstStartRegistersOnceAndKeepsOneAccount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val registers = StubControl.calls(registerPath).size()
        val configs = StubControl.calls(configPath).size()
        val strategies = StubControl.calls(strategyPath).size()
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup()
        // Waiting until both syncs have reached the stub ensures that both needed a token before
        // the registration count is checked.
        awaitTrue { StubControl.calls(configPath).size() > configs && StubControl.calls(strategyPath).size() > strategies }
        logo.pause().stop().destroy()
        // One registration serves both syncs: the second found the first one's token instead of
        // registering again.
        assertEquals(registers + 1, StubControl.calls(registerPath).size())
        val userId = UserPrefs.getUserId()
        // The token carries the user id, so user 7 gets a token starting t7-, tying token and
        // account together.
        assertTrue(UserPrefs.getToken()!!.startsWith("t$userId-"))
        assertEquals("lr$userId", SharedPrefs.getString2("app_elder_user_info", "lrid", ""))
    }
}
