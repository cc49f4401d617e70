/*
 * Checks the About screen's update check against a version that the test publishes to
 * StubControl's server with a plain HTTP GET. publish sets the server's intVersion, and unpublish
 * sets it back to 1 after each test. checkVersion opens AboutActivity, checks the current-version
 * label and taps the check.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import config.AppInfo
import dalsanex.ixrovik.elder.R
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    private fun publish(intVersion: Int) {
        // The request itself changes the server state. readText only makes the GET run to
        // completion, and the body is ignored.
        URL(StubControl.host() + "/stub/appVersion?intVersion=$intVersion&version=2.7.0&functional=%E4%BF%AE%E5%A4%8D").readText()
    }

    @After
    fun unpublish() = publish(1)

    private fun checkVersion() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("当前版本：" + AppInfo.versionName, screen.findViewById<TextView>(R.id.app_current_version).text.toString())
        screen.findViewById<View>(R.id.checkVersionView).performClick()
    }

    /** J36: a newer version offers the upgrade; its APK is downloaded and then handed to the installer. */
    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        // Clears the FileProvider paths cached by an earlier test, so the APK's content URI
        // resolves against this test's files folder.
        forgetFileProviderRoots()
        // One above the app's own versionCode counts as newer.
        publish(AppInfo.versionCode + 1)
        checkVersion()
        awaitMain { latestDialog()?.findViewById<TextView>(R.id.dialog_title)?.text?.toString() == "发现新版本" }
        latestDialog()!!.findViewById<View>(R.id.dialog_button_right).performClick()

        val app = RuntimeEnvironment.getApplication()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // Scans ids 0 to 10 for the enqueued download, since its id is not returned to the test.
        // first throws if none is found.
        val id = (0L..10L).first { downloads.getRequest(it) != null }
        shadowOf(downloads.getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        // Marks the download as finished and sends the completion broadcast in place of the
        // system.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        awaitMain { true }
        val installer = shadowOf(app).nextStartedActivity
        // The installer intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer.type)
    }

    /** J36: with the same version on the server the check says it is the newest. */
    @Test
    fun sameVersionIsTheNewest() {
        publish(AppInfo.versionCode)
        checkVersion()
        awaitMain { toastText() == "当前已是最新版本" }
    }
}
