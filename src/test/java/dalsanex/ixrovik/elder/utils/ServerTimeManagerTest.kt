/*
 * Checks the work that the app's broadcast receivers do on system time and connectivity changes by
 * sending real broadcasts through the application and running the main looper. One test counts
 * time changes. The other checks that a change of network type leads to one user info request on
 * the stub server, which stores a server time and clears the time change counter.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import dalsanex.ixrovik.elder.ui.download.setNetwork
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl

/** J49: the receivers MainApplication registers, and the server time that user info brings. */
@RunWith(RobolectricTestRunner::class)
class ServerTimeManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Robolectric delivers a broadcast to its receivers only when the main looper runs, so each
     * send idles it. Without the idle, the assertions would read the settings before any receiver
     * had run.
     */
    private fun send(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSystemTimeChangeIsCounted() {
        send(Intent.ACTION_TIME_CHANGED)
        send(Intent.ACTION_TIME_CHANGED)
        assertEquals(2, AppSettings.getInt("sys_time_change_count", 0))
    }

    @Test
    fun aNetworkChangeFetchesUserInfoAndSyncsTheServerTime() {
        val userInfoPath = "/yyting/usercenter/userInfo.action"
        AppSettings.putLong("server_time", 0L) // an earlier test's user info may have set it
        send(Intent.ACTION_TIME_CHANGED)
        // The number of calls so far is the baseline, so requests made by earlier tests or at
        // startup do not count; every later check is relative to it.
        val calls = StubControl.calls(userInfoPath).size()
        // the first broadcast is only noted; the next one brings another network
        setNetwork(connected = true, wifi = true)
        send(ConnectivityManager.CONNECTIVITY_ACTION)
        // The wifi broadcast adds no user info request.
        assertEquals(calls, StubControl.calls(userInfoPath).size())
        setNetwork(connected = true, wifi = false)
        send(ConnectivityManager.CONNECTIVITY_ACTION)
        // Because server_time was reset to 0 first, this wait ends only when the new user info
        // response has stored a time.
        awaitMain { AppSettings.getLong("server_time", 0L) > 0L }
        assertEquals(calls + 1, StubControl.calls(userInfoPath).size())
        // A default of -1 tells a stored 0 apart from a missing key. The count of 1 left by the
        // earlier time change has been cleared.
        assertEquals(0, AppSettings.getInt("sys_time_change_count", -1))
    }
}
