package app.stat

import app.prefs.SharedPrefs
import http.awaitTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class TrackUploadTest {

    @Test
    fun pageViewsAreLoggedAndUploadedGzipped() {
        SharedPrefs.putLong("app_elder_user_info", "userId", 42)
        StatReporter.reportPage("p_track_test", "from=home")
        StatReporter.flush()
        // the server unzips the body and logs it
        awaitTrue { StubControl.log().any { Regex("roadmap path: .*p_track_test\\|\\d+\\|from=home;").containsMatchIn(it.asString) } }
    }
}
