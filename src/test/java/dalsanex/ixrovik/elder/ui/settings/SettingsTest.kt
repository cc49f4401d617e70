/*
 * Robolectric tests of the settings screens: logging out, the profile row for a guest, rebinding
 * the phone in two steps, a player switch row, and the privacy switch. Each test builds its
 * activity with setup(), taps views with performClick(), then checks the "app_elder_user_info" and
 * "app_elder_settings" preferences, the forms the stub server recorded, the toasts and the started
 * activities. The After hook forgets the user so that the next test starts without one.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.view.View
import android.widget.TextView
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.view.ClearEditText
import dalsanex.ixrovik.elder.view.SettingSwitchItemView
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The login state lives in preferences that outlast a single test, so it is dropped after each
     * one.
     */
    @After
    fun logOut() = forgetUser()

    /** J32: logout clears the user and closes the settings screen. */
    @Test
    fun logoutClearsTheUser() {
        login("13900000032")
        // setup() runs the activity through create, start and resume, so the layout exists and the
        // logout button's visibility already reflects the logged-in user.
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val logout = screen.findViewById<TextView>(R.id.btn_logout)
        assertEquals(View.VISIBLE, logout.visibility)

        logout.performClick()
        assertFalse(UserPrefs.isLoggedIn())
        assertTrue(screen.isFinishing)
    }

    /** J32: logged out, the profile row asks to log in and opens nothing. */
    @Test
    fun profileNeedsALogin() {
        // Clearing the whole user-info store makes the screen see a guest, which hides the logout
        // button.
        SharedPrefs.getPreferences("app_elder_user_info").edit().clear().commit()
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_logout).visibility)

        screen.findViewById<View>(R.id.setting_profile).performClick()
        assertTrue(latestDialog()!!.isShowing)
        // A null next activity shows that the tap opened only the dialog and no profile screen.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /** J34: a new phone is bound with the old phone's code, then the new phone's code; it logs into the same account. */
    @Test
    fun bindNewPhoneInTwoSteps() {
        login("13900000034")
        // The id is taken before the rebinding so the final login can show that the new phone
        // reaches this same account.
        val userId = UserPrefs.getUserId()
        forgetOnlineConfig() // no captcha before the codes
        val screen = Robolectric.buildActivity(BindPhoneNumberActivity::class.java).setup().get()
        val phone = screen.findViewById<ClearEditText>(R.id.et_phone_number)
        val code = screen.findViewById<ClearEditText>(R.id.et_verify_code)
        val button = screen.findViewById<TextView>(R.id.btn_login)

        // Step one uses the old phone's code; the button text then changing to "更换手机号码" shows that
        // the screen moved on to step two.
        code.setText(newCode("13900000034") { screen.findViewById<View>(R.id.tv_request_verify_code).performClick() })
        button.performClick()
        assertEquals("更换手机号码", button.text.toString())

        phone.setText("13900000134")
        code.setText(newCode("13900000134") { screen.findViewById<View>(R.id.tv_request_verify_code).performClick() })
        button.performClick()
        // The binding answer arrives asynchronously, so the test waits on the main thread until
        // the screen finishes.
        awaitMain { screen.isFinishing }
        assertEquals("13900000134", lastForm("/yyting/usercenter/verifyCode.action", "phoneNum"))
        assertEquals("手机号绑定成功.", toastText())
        // Logging in with the new number and comparing ids proves that it was bound to the
        // existing account rather than to a new one.
        login("13900000134")
        assertEquals(userId, UserPrefs.getUserId())
    }

    /** J35: tapping a switch row stores the flipped value and shows it. */
    @Test
    fun playerSwitchRowFlipsTheStoredValue() {
        // With the key removed, the row shows its default, which the next assert expects to be
        // off.
        SharedPrefs.getPreferences("app_elder_settings").edit().remove("setting_play_continue_last").commit()
        val screen = Robolectric.buildActivity(PlayerSettingActivity::class.java).setup().get()
        val autoPlay = screen.findViewById<SettingSwitchItemView>(R.id.setting_player_auto_play)
        assertFalse(autoPlay.isChecked)

        autoPlay.performClick()
        assertTrue(SharedPrefs.getBoolean2("app_elder_settings", "setting_play_continue_last", false))
        // A second, freshly built screen reads the stored value, so the check covers storage and
        // not only the first view's state.
        assertTrue(Robolectric.buildActivity(PlayerSettingActivity::class.java).setup().get()
            .findViewById<SettingSwitchItemView>(R.id.setting_player_auto_play).isChecked)
    }

    /** J35: turning recommendations off tells the recommend tab to refresh. */
    @Test
    fun privacySwitchTellsTheRecommendTab() {
        // With the key removed, the switch starts on; one tap turns it off, as the stored false
        // below shows.
        SharedPrefs.getPreferences("app_elder_settings").edit().remove("setting_privacy_recommend").commit()
        val screen = Robolectric.buildActivity(PrivacySettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.setting_privacy_recommend).performClick()

        assertFalse(SharedPrefs.getBoolean2("app_elder_settings", "setting_privacy_recommend", true))
        assertEquals(true, event.RefreshEventBus.refreshEvent().value)
        // The refresh value outlasts the test, so it is reset to null for the tests that follow.
        event.RefreshEventBus.refreshEvent().value = null
    }
}
