package dalsanex.ixrovik.elder.db

import android.os.Looper
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun searchSavesTheTextOnceNewestFirstAndClearsAll() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val dao = AppDataBaseManager.getDatabase().searchHistoryDao()
        dao.clearHistory()
        val viewModel = SearchComViewModel()
        for (text in listOf("三国", "水浒", "三国")) {
            viewModel.search(text, false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals("三国", viewModel.searchInput.value!!.keyword)
        assertEquals(listOf("三国", "水浒"), dao.getAll().map { it.historyName })
        dao.clearHistory()
        assertEquals(0, dao.getAll().size)
    }
}
