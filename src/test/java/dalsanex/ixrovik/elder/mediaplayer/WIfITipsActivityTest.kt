/*
 * Drives the mobile-data prompt screen. Each test opens the activity, finds the button for one
 * choice in the latest dialog by its text, clicks it and checks the AppSettings values that the
 * choice wrote. The four settings are put back to their starting values after each test.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The mobile-data prompt: allow today, always, cancel; each choice closes the screen. */
@RunWith(RobolectricTestRunner::class)
class WIfITipsActivityTest {

    /**
     * Searches the view tree depth first and gives the first TextView whose text matches exactly,
     * or null when none does.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @After
    fun restoreTheNotice() {
        // the settings live on for the next test class of the run
        AppSettings.putBoolean("setting_play_net_notice", true)
        AppSettings.putBoolean("setting_play_notice_cur_or_all_allow", false)
        AppSettings.putBoolean("setting_play_notice_cur_or_allow_today", false)
        // -1 is the same default the tests read with, so no day counts as allowed.
        AppSettings.putLong("setting_play_click_allow_today_time", -1)
    }

    private fun choose(textId: Int): WIfITipsActivity {
        val activity = Robolectric.buildActivity(WIfITipsActivity::class.java).setup().get()
        // The buttons are looked up in the window of the latest dialog, not in the activity's own
        // views.
        val dialog = ShadowDialog.getLatestDialog()
        find(dialog.window!!.decorView, activity.getString(textId))!!.performClick()
        // Idling the main looper after the click lets posted work finish before anything is
        // asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun allowTodayRecordsTheDayAndCloses() {
        val activity = choose(R.string.listen_dialog_listen_net_confirm)
        // The stored value is today's day of the year, compared as a Long.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR).toLong(),
            AppSettings.getLong("setting_play_click_allow_today_time", -1))
        assertTrue(AppSettings.getBoolean("setting_play_notice_cur_or_allow_today", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun allowAlwaysTurnsTheNoticeOff() {
        val activity = choose(R.string.listen_dialog_listen_net_confirm_allway)
        assertTrue(AppSettings.getBoolean("setting_play_notice_cur_or_all_allow", false))
        // Allowing always also turns setting_play_net_notice off.
        assertFalse(AppSettings.getBoolean("setting_play_net_notice", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelOnlyCloses() {
        val activity = choose(R.string.listen_dialog_listen_net_cancel)
        // Cancel leaves the notice on and only closes the screen.
        assertTrue(AppSettings.getBoolean("setting_play_net_notice", true))
        assertTrue(activity.isFinishing)
    }
}
