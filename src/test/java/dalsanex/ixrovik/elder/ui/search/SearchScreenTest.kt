/*
 * Runs SearchActivity through its main paths on Robolectric: submitting a keyword, reading the
 * SearchResultFragment list, the history chips on the normal page, the title-bar back arrow and
 * the microphone permission. Rx IO work is sent to the trampoline scheduler so it runs on the
 * calling thread, and awaitMain waits until the main-thread state matches. The search-history
 * table persists between tests, so it is cleared before each test, and RxJavaPlugins.reset
 * restores the default schedulers afterwards.
 */
package dalsanex.ixrovik.elder.ui.search

import android.Manifest
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.utils.ThrottledClickListener
import http.awaitMain
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    @Before
    fun io() {
        // Any work that is subscribed on Schedulers.io() now runs inline, with no background
        // thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Without this, words from an earlier test would show up as chips.
        AppDataBaseManager.getDatabase().searchHistoryDao().clearHistory()
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    private fun open(): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun toastText(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    private fun results(activity: SearchActivity): RecyclerView {
        // Looks the fragment up by its tag. The !! throws if the results page has not been added
        // yet.
        val list = activity.supportFragmentManager.findFragmentByTag("SearchResultFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        // Exact 1080x1500 specs bind enough rows that the view holder for position 0 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        return list
    }

    private fun chips(activity: SearchActivity): List<String> {
        val group = activity.findViewById<android.view.ViewGroup>(R.id.searchHistoryContent)
        // A hidden chip group counts as no chips, even if it still has children.
        if (group.visibility != View.VISIBLE) return emptyList()
        // Returns each chip's tvHistoryItem text in child order.
        return (0 until group.childCount).map { group.getChildAt(it).findViewById<TextView>(R.id.tvHistoryItem).text.toString() }
    }

    /** J12: empty input toasts; a keyword shows the server's matches; a result opens the detail. */
    @Test
    fun keywordShowsTheServersBooksAndOpensOne() {
        val activity = open()
        // Searching with an empty field only shows the edit_hint toast.
        activity.findViewById<View>(R.id.imageViewSearch).performClick()
        assertEquals(activity.getString(R.string.edit_hint), toastText())

        val edit = activity.findViewById<EditText>(R.id.editText)
        // The keyword has spaces around it, but the results are then checked against the word
        // without them.
        edit.setText(" 演义 ")
        // The keyboard's search action submits the same way as the search button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitMain { results(activity).adapter!!.itemCount > 0 }
        val found = (results(activity).adapter as searchadapter.SearchResultAdapter).items
        assertTrue(found.all { it.name!!.contains("演义") })
        // The count label holds the number with one space on each side.
        assertEquals(" ${found.size} ", activity.findViewById<TextView>(R.id.search_result_count).text.toString())
        // Exactly one results fragment is present after the search.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SearchResultFragment })

        results(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity takes the recorded intent out of the queue.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ResourceDetailsActivity::class.java.name, started.component!!.className)
        // The detail screen gets the book id in PT_ID. The test's fallback of 0 would not match a
        // real id.
        assertEquals(found[0].id, started.getLongExtra("PT_ID", 0))
    }

    /** J12: searched words come back as history chips; a chip searches again; clear all after the confirm. */
    @Test
    fun historyChipsAreSavedAndClearedAfterConfirm() {
        val activity = open()
        val edit = activity.findViewById<EditText>(R.id.editText)
        edit.setText("西游")
        activity.findViewById<View>(R.id.imageViewSearch).performClick()
        awaitMain { results(activity).adapter!!.itemCount == 1 }
        // Going back shows the normal page, which lists the history chips.
        activity.onBackPressed()
        awaitMain { chips(activity) == listOf("西游") }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SearchNormalFragment })

        activity.findViewById<View>(R.id.imageViewDelete).performClick()
        // The left button of the confirmation dialog confirms clearing the history.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_left).performClick()
        awaitMain { chips(activity).isEmpty() }
        // Clearing also empties the database table, not just the chips on screen.
        assertEquals(0, AppDataBaseManager.getDatabase().searchHistoryDao().getAll().size)
    }

    /** J12: the title bar's arrow goes from the results back to the search page, and there closes the screen. */
    @Test
    fun titleBarArrowGoesBackToTheSearchPageThenCloses() {
        // Keeps the controller so the activity can be driven to destroy at the end.
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val activity = screen.get()
        activity.findViewById<EditText>(R.id.editText).setText("西游")
        activity.findViewById<View>(R.id.imageViewSearch).performClick()
        awaitMain { results(activity).adapter!!.itemCount == 1 }
        // the arrow takes one tap a second by the wall clock: the test opens that window itself
        val lastClick = ThrottledClickListener::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }
        lastClick.setLong(null, 0)
        activity.findViewById<View>(R.id.left_click).performClick()
        // The first tap on the results page brings back SearchNormalFragment and leaves the
        // activity open.
        awaitMain { activity.supportFragmentManager.findFragmentByTag("SearchNormalFragment")?.isVisible == true }
        assertFalse(activity.isFinishing)
        lastClick.setLong(null, 0)
        activity.findViewById<View>(R.id.left_click).performClick()
        // On the normal page the same arrow finishes the activity.
        assertTrue(activity.isFinishing)
        // Takes the finishing activity through pause, stop and destroy before the next test.
        screen.pause().stop().destroy()
    }

    /** J13: the voice entry asks for the microphone; granted, the voice page opens; denied, a toast. */
    @Test
    fun voiceEntryAsksForTheMicrophone() {
        val activity = open()
        val voice = activity.findViewById<View>(R.id.llVoice)
        voice.performClick()
        ShadowLooper.idleMainLooper()
        // Answers only if a permission request was recorded. The result -1 is PERMISSION_DENIED.
        shadowOf(activity).lastRequestedPermission?.let {
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(-1))
        }
        awaitMain { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.permission_not_grant), toastText())

        // With the permission granted, the second tap opens VoiceSearchFragment directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        voice.performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("VoiceSearchFragment")?.isVisible == true }
    }
}
