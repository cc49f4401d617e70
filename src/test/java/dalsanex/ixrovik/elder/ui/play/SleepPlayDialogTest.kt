/*
 * Drives the sleep-timer dialog inside a bare Robolectric activity. Each test opens the dialog
 * with open(), taps a preset with tap() and then reads the shared SleepModePlayHelp.modeLiveData
 * to see which mode the tap set. A second open() builds a fresh dialog that shows the same timer
 * again, because the state lives in that shared holder and not in the dialog. tearDown resets the
 * holder after each test so that one test's timer never reaches the next.
 */
package dalsanex.ixrovik.elder.ui.play

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import dalsanex.ixrovik.elder.mediaplayer.SleepModePlayHelp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J26: the sleep-timer sheet of the player: presets, the countdown row and cancel. */
@RunWith(RobolectricTestRunner::class)
class SleepPlayDialogTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity, already
     * resumed by setup() so the fragment manager can commit.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() = SleepModePlayHelp.reset()

    private fun open(): SleepPlayDialog {
        val dialog = SleepPlayDialog()
        dialog.show(host.supportFragmentManager, "sleep")
        // Idling the main looper runs the DialogFragment's pending transaction, so requireView()
        // works as soon as open() returns.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun tap(dialog: SleepPlayDialog, list: Int, position: Int) {
        val grid = dialog.requireView().findViewById<RecyclerView>(list)
        // Robolectric gives the list no layout pass of its own. Measuring it with unspecified
        // specs and laying it out at 1080x600 binds its rows, so findViewHolderForAdapterPosition
        // does not return null.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 600)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Expects the toast to have a custom view with an R.id.message text view, and throws
     * otherwise.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    @Test
    fun minutePresetStartsTheTimerAndTheRowShowsTimeLeftUntilCancel() {
        val first = open()
        // Before any timer is set, the cancel row stays hidden.
        assertEquals(View.GONE, first.requireView().findViewById<View>(R.id.cancel_layout).visibility)
        tap(first, R.id.sleep_time_list, 0)
        assertEquals(SleepMode.MODE_TIME, SleepModePlayHelp.modeLiveData.value!!.mode)
        assertEquals("已设置为15分钟后自动停止播放", toastText())
        // Picking a preset also dismisses the dialog.
        assertFalse(first.isAdded)

        val second = open()
        // the row counts down the quarter of an hour left (the timer runs on the wall clock)
        assertEquals(View.VISIBLE, second.requireView().findViewById<View>(R.id.cancel_layout).visibility)
        val left = second.requireView().findViewById<TextView>(R.id.sleep_time).text.toString()
        // Both 14 and 15 minutes are accepted because some time passes between the tap and the
        // read. The text is passed as the failure message.
        assertTrue(left, left.matches(Regex("1[45]:[0-5][0-9]")))
        second.requireView().findViewById<View>(R.id.cancel_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling clears the mode to MODE_CLOSE and closes the dialog.
        assertEquals(SleepMode.MODE_CLOSE, SleepModePlayHelp.modeLiveData.value!!.mode)
        assertFalse(second.isAdded)
    }

    @Test
    fun chapterPresetShowsTheChaptersLeft() {
        // Taps the second entry of the chapter list.
        tap(open(), R.id.sleep_section_list, 1)
        assertEquals(SleepMode.MODE_SECTION, SleepModePlayHelp.modeLiveData.value!!.mode)
        val view = open().requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cancel_layout).visibility)
        // In chapter mode the row shows a chapter count instead of a clock.
        assertEquals("2集", view.findViewById<TextView>(R.id.sleep_time).text.toString())
    }
}
