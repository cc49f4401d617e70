/*
 * Drives the shared list code with a view model that emits fixed lists of numbers. It covers
 * paging by page size, paging by a list of ids, and the overlays for empty, error and offline
 * results. Each step sets next, triggers a refresh or a load, and reads the RefreshData that comes
 * out.
 */
package app.listing

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.paging.IdsPageLoader
import app.paging.mapRefreshLiveData
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.IdsData
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListMachineryTest {

    /** Pages of numbers: by page size, or by the ids the first page hands back. */
    class NumbersViewModel(private val ids: IdsPageLoader<Int>? = null) : BaseRefreshViewModel<Int>() {
        var next: List<Int> = emptyList()

        override fun loadData() = load(false, true)

        override fun refresh(nullDirtyAction: Boolean) = load(nullDirtyAction, false)

        private fun load(isPull: Boolean, isLoadMore: Boolean) {
            // Without ids the pager works by a page size of 3; otherwise it follows the loader's
            // ids.
            val pager = if (ids == null) createPagePager(isPull, isLoadMore, 3) else createIdsPager(isPull, isLoadMore, ids)
            Observable.just(next).subscribeWith(pager)
        }

        override fun wrapRefreshData(refreshData: LiveData<RefreshData<List<Int>>?>) = ids?.mapRefreshLiveData(refreshData)
    }

    /**
     * A permanent observer keeps refreshDataLive active, so its value updates during the test.
     */
    private fun NumbersViewModel.observed() = also { vm -> vm.refreshDataLive.observeForever { } }

    @Test
    fun pagesBySizeAppendOnLoadMoreAndRestartOnRefresh() {
        val vm = NumbersViewModel().observed()
        vm.next = mutableListOf(1, 2, 3)
        vm.refresh(false)
        // Three items fill the page size of 3, so more may follow.
        assertTrue(vm.refreshDataLive.value!!.hasMore)
        vm.next = mutableListOf(4)
        vm.loadData()
        val page = vm.refreshDataLive.value!!
        assertEquals(listOf(1, 2, 3, 4), page.totalData)
        // One item falls short of a full page, which ends paging.
        assertFalse(page.hasMore)
        vm.next = mutableListOf(7, 8, 9)
        vm.refresh(true)
        assertEquals(listOf(7, 8, 9), vm.refreshDataLive.value!!.totalData)
    }

    class IdsPage(private val ids: List<Int>) : IdsData<Int> {
        override fun getIdsList() = ids
    }

    @Test
    fun pagesByIdsUntilTheIdsRunOut() {
        val loader = IdsPageLoader<Int>(2)
        val vm = NumbersViewModel(loader).observed()
        // The loader receives the ids 11, 12 and 13, to be served two per page.
        loader.handleResult(DataResult<IdsPage>().apply { status = 0; data = IdsPage(listOf(11, 12, 13)) }, false)
        vm.next = mutableListOf(1, 2)
        vm.refresh(false)
        assertTrue(vm.refreshDataLive.value!!.hasMore)
        // The refresh takes the first two ids; the loader's list is the page now being asked for.
        assertEquals(listOf(11, 12), loader.getList())
        vm.next = mutableListOf(11, 12)
        vm.loadData()
        assertTrue(vm.refreshDataLive.value!!.hasMore)
        // Loading more moves on to the one remaining id, 13.
        assertEquals(listOf(13), loader.getList())
        vm.next = mutableListOf(13)
        vm.loadData()
        assertFalse(vm.refreshDataLive.value!!.hasMore)
        // Five items in all: 1 and 2 from the refresh, then 11 and 12, then 13.
        assertEquals(5, vm.refreshDataLive.value!!.totalData!!.size)
    }

    @Test
    fun stateViewsForEmptyErrorAndNetErrorWithRetry() {
        val context = RuntimeEnvironment.getApplication()
        val target = View(context)
        FrameLayout(context).addView(target)
        var retries = 0
        val states = target.createUiStateManager { retries++ }
        // The shown tip is read from the last visible child of the frame around the target, the
        // one drawn on top.
        fun shownTip() = (target.parent as FrameLayout).let { frame ->
            (0 until frame.childCount).map { frame.getChildAt(it) }
                .last { it.visibility == View.VISIBLE }.findViewById<TextView>(R.id.state_tip).text.toString()
        }

        // An empty list returns false and shows the empty tip.
        assertFalse(states.handleResult(RefreshData<List<Int>>(emptyList())))
        assertEquals(context.getString(R.string.uistate_empty_tip), shownTip())

        states.handleResult(RefreshData<List<Int>>(null, error = RuntimeException()))
        assertEquals(UiStateManager.SERVICE_ERROR_KEY, states.currentState)
        assertEquals(context.getString(R.string.uistate_error_tip), shownTip())
        (target.parent as FrameLayout).getChildAt(2).findViewById<View>(R.id.state_content).performClick()
        // The third child is the error view, added after the target and the empty view; clicking
        // its content asked for exactly one retry.
        assertEquals(1, retries)

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the same error shows the network tip instead.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        states.handleResult(RefreshData<List<Int>>(null, error = RuntimeException()))
        assertEquals(context.getString(R.string.uistate_net_error_tip), shownTip())

        assertTrue(states.handleResult(RefreshData(listOf(1))))
        assertEquals(View.VISIBLE, target.visibility)
    }
}
