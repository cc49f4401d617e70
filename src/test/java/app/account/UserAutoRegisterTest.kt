package app.account

import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import config.AppInfo
import http.HttpClients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class UserAutoRegisterTest {

    private val registerPath = "/yyting/usercenter/AutoRegister.action"
    private val tempTokenPath = "/yyting/usercenter/tempToken.action"
    private val configPath = "/yyting/system/config.action"

    @Before
    fun noTokenYet() {
        SharedPrefs.getPreferences("app_elder_user_info").edit().clear().commit()
    }

    @Test
    fun firstCallRegistersTheDeviceAndKeepsTheUser() {
        HttpClients.post().url(AppInfo.readHost + configPath).build().execute()
        val token = UserPrefs.getToken()!!
        assertTrue(token.isNotEmpty())
        assertTrue(UserPrefs.getUserId() > 0)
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
        StubControl.statusNext(registerPath, 1)
        val token = UserAutoRegister().obtainToken()
        assertEquals(tempCalls + 1, StubControl.calls(tempTokenPath).size())
        assertEquals(token, UserPrefs.getToken())
        assertNotEquals("", token)
        assertEquals(-1, UserPrefs.getUserId())
    }
}
