/*
 * Tests that DeviceInfoUploader posts to userMeta only for a logged-in user and keeps its last
 * upload time in AppSettings under "last_mate_upload_time". That time is used to skip a second
 * upload until six hours have passed. The user store is cleared before each test.
 */
package dalsanex.ixrovik.elder.utils

import app.account.UserAutoRegister
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import deviceid.DeviceInfoManager
import http.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubControl

/** J47: the device info goes up at start when a user is logged in, at most every six hours. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoUploaderTest {

    private val metaPath = "/yyting/usercenter/userMeta.action"

    private fun metaCalls() = StubControl.calls(metaPath).size()

    @Before
    fun guest() {
        SharedPrefs.getPreferences("app_elder_user_info").edit().clear().commit()
    }

    @Test
    fun aLoggedInUserUploadsOnceInSixHours() {
        // obtainToken() gives the test a logged-in user, whose id later forms the "lr" device id.
        UserAutoRegister().obtainToken()
        val calls = metaCalls()
        DeviceInfoManager.getInstance().init(DeviceInfoUploader(), "")
        awaitTrue { AppSettings.getLong("last_mate_upload_time", 0L) > 0L }
        assertEquals(calls + 1, metaCalls())
        assertEquals("lr" + UserPrefs.getUserId(), DeviceInfoManager.getInstance().deviceInfo.lrid)

        // Right after an upload, no new upload is due, so the count stays the same.
        DeviceInfoUploader().uploadIfDue()
        assertEquals(calls + 1, metaCalls())

        // Seven hours ago is past the six-hour window, so the next call uploads again.
        AppSettings.putLong("last_mate_upload_time", System.currentTimeMillis() - 7 * 60 * 60 * 1000L)
        DeviceInfoUploader().uploadIfDue()
        awaitTrue { metaCalls() == calls + 2 }
    }

    @Test
    fun aGuestUploadsNothing() {
        val calls = metaCalls()
        DeviceInfoManager.getInstance().init(DeviceInfoUploader(), "")
        assertEquals(calls, metaCalls())
        // For a guest, no upload time is ever stored.
        assertEquals(0L, AppSettings.getLong("last_mate_upload_time", 0L))
    }
}
