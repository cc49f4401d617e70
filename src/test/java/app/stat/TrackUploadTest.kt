/*
 * Checks that page views and API calls recorded by the stat code reach the stub server. The stub
 * unzips the uploads and logs them, and the test searches that log for the expected record.
 */
package app.stat

import android.Manifest
import app.prefs.SharedPrefs
import config.AppInfo
import dalsanex.ixrovik.elder.ui.LogoActivity
import http.HttpClients
import http.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class TrackUploadTest {

    @Test
    fun pageViewsAreLoggedAndUploadedGzipped() {
        SharedPrefs.putLong("app_elder_user_info", "userId", 42)
        StatReporter.reportPage("p_track_test", "from=home")
        // The page view is flushed at once, and the test then waits for it to appear in the stub
        // log.
        StatReporter.flush()
        // the server unzips the body and logs it
        awaitTrue { StubControl.log().any { Regex("roadmap path: .*p_track_test\\|\\d+\\|from=home;").containsMatchIn(it.asString) } }
    }

    /** J46: each API call is logged with its path, status and time; the next start uploads the log. */
    @Test
    fun apiCallsAreUploadedAtTheNextStart() {
        SharedPrefs.getPreferences("app_elder_user_info").edit().clear().commit()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // from and to bracket the call on the same scale as the logged time: seconds since the
        // epoch, less a fixed offset.
        val from = System.currentTimeMillis() / 1000 - 1469980800
        HttpClients.get().url(AppInfo.host + "/yyting/usercenter/userInfo.action").build().execute()
        val to = System.currentTimeMillis() / 1000 - 1469980800
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup()
        // A record holds the path, an empty field, the status, another field and the time,
        // separated by bars.
        val record = Regex("/yyting/usercenter/userInfo\\.action\\|\\|(\\d+)\\|[^|]*\\|(\\d+)\\|")
        awaitTrue { StubControl.log().any { it.asString.startsWith("roadmap api: ") && record.containsMatchIn(it.asString) } }
        logo.pause().stop().destroy()
        val found = StubControl.log().map { it.asString }.last { it.startsWith("roadmap api: ") && record.containsMatchIn(it) }
        val (status, time) = record.find(found)!!.destructured
        assertEquals("200", status)
        // The call returned 200 and was logged between from and to.
        assertTrue(time.toLong() in from..to)
    }
}
