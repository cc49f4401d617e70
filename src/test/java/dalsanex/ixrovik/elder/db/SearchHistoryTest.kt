/*
 * Checks the search history. Searching through SearchComViewModel stores each text once,
 * SearchViewModel loads the stored words into searchHistoryList and clears them, and the DAO lists
 * only the newest twenty.
 */
package dalsanex.ixrovik.elder.db

import dalsanex.ixrovik.elder.db.entities.SearchHistory
import android.os.Looper
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchViewModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {

    private val dao get() = AppDataBaseManager.getDatabase().searchHistoryDao()

    @Before
    fun clear() = dao.clearHistory()

    /**
     * Drops the scheduler hook that a test set, so later tests get the normal io scheduler.
     */
    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun searchSavesEachTextOnceAndClearAllEmptiesTheChips() {
        // Io work runs at once on the calling thread, so each search has stored its text before
        // the next one starts.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val search = SearchComViewModel()
        // The repeated 三国 still leaves only two stored words, and searchInput holds the last
        // search.
        for (text in listOf("三国", "水浒", "三国")) {
            search.search(text, false)
        }
        assertEquals("三国", search.searchInput.value!!.keyword)
        val history = SearchViewModel()
        history.loadSearchHistory()
        // The loaded list is read only after the main looper has been idled, and the same holds
        // after the delete.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("三国", "水浒"), history.searchHistoryList.value!!.map { it.historyName }.toSet())
        history.deleteAllSearchHistory()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, history.searchHistoryList.value!!.size)
        assertEquals(0, dao.getAll().size)
    }

    @Test
    fun historyListsTheNewestTwenty() {
        for (i in 1..25) {
            // The second argument rises with i, so 词25 is the newest; getAll gives twenty words,
            // from 词25 down to 词6.
            dao.insert(SearchHistory("词$i", i.toLong()))
        }
        val names = dao.getAll().map { it.historyName }
        assertEquals(20, names.size)
        assertEquals("词25", names.first())
        assertEquals("词6", names.last())
    }
}
