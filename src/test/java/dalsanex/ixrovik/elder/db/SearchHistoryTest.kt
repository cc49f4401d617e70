package dalsanex.ixrovik.elder.db

import dalsanex.ixrovik.elder.db.entities.SearchHistory
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {

    private val dao get() = AppDataBaseManager.getDatabase().searchHistoryDao()

    @Before
    fun clear() = dao.clearHistory()

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun searchSavesEachTextOnceAndClearsAll() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val viewModel = SearchComViewModel()
        for (text in listOf("三国", "水浒", "三国")) {
            viewModel.search(text, false)
        }
        assertEquals("三国", viewModel.searchInput.value!!.keyword)
        assertEquals(setOf("三国", "水浒"), dao.getAll().map { it.historyName }.toSet())
        dao.clearHistory()
        assertEquals(0, dao.getAll().size)
    }

    @Test
    fun historyListsTheNewestTwenty() {
        for (i in 1..25) {
            dao.insert(SearchHistory("词$i", i.toLong()))
        }
        val names = dao.getAll().map { it.historyName }
        assertEquals(20, names.size)
        assertEquals("词25", names.first())
        assertEquals("词6", names.last())
    }
}
