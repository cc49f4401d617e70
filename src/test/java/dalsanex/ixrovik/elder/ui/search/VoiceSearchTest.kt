/*
 * Tests the voice page of SearchActivity, opened with search_type 2. A TestScheduler replaces Rx's
 * computation scheduler, so timed work only runs when the test advances the clock.
 * AAIClient.running() exposes the live recognition session, and the test feeds it text. The
 * activity-scoped SearchComViewModel then carries the keyword and the voice flag to the results
 * fragment. The second test makes the credential call fail and then takes the network away, to
 * check that each error state replaces the other.
 */
package dalsanex.ixrovik.elder.ui.search

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tencent.aai.AAIClient
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import http.awaitMain
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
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
import stubserver.StubControl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VoiceSearchTest {

    /**
     * Virtual time: nothing scheduled on the computation scheduler runs until advanceTimeBy is
     * called.
     */
    private val clock = TestScheduler()

    @Before
    fun schedulers() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    private fun open(): FragmentActivity = Robolectric.buildActivity(SearchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("search_type", 2)).setup().get()

    private fun shows(host: FragmentActivity, text: String): Boolean {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string. isShown also requires
        // every ancestor to be visible, so hidden state views do not count.
        host.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.any { it.isShown }
    }

    @Test
    fun recognisedTextRunsTheSearchAndSilenceOffersRetry() {
        val host = open()
        awaitMain { AAIClient.running() != null }
        // Moves the virtual clock forward 4 seconds, so the page's delayed no-speech handling
        // runs. Idling the looper then delivers what it posted.
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shows(host, host.getString(R.string.voice_no_speak)))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.imageViewRetry).visibility)

        host.findViewById<View>(R.id.imageViewRetry).performClick()
        // Feeds the text to the running session as if it had been recognised.
        AAIClient.running()!!.recognise("西游记")
        val search = ViewModelProvider(host).get(SearchComViewModel::class.java)
        assertEquals("西游记", host.findViewById<TextView>(R.id.textViewTip).text.toString())
        // The recognised text becomes the search keyword, marked as coming from voice.
        assertEquals("西游记", search.searchInput.value!!.keyword)
        assertTrue(search.searchInput.value!!.isFromVoice)
        assertEquals(3, search.count.value)
        awaitMain { host.supportFragmentManager.findFragmentByTag("SearchResultFragment")?.view
            ?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 }
    }

    @Test
    fun credentialErrorAndOfflineShowTheirOwnStates() {
        // Only the next response of the credential endpoint gets status 1, so the first load on
        // opening fails.
        StubControl.statusNext("/yyting/speech/tcApi.action", 1)
        val host = open()
        val error = host.getString(R.string.uistate_voice_search_error_tip)
        awaitMain { shows(host, error) }

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the retry see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        host.findViewById<View>(R.id.imageViewRetry).performClick()
        assertTrue(shows(host, host.getString(R.string.uistate_net_error_tip)))
        // The offline state replaces the credential-error state, so the two are never shown
        // together.
        assertFalse(shows(host, error))
    }
}
