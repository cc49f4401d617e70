/*
 * Loads paged book search results for the keyword stored by search. refresh resets the pager and
 * asks for its first page, while loadData asks for the pager's current page as a load-more. Both
 * map each page to its list and push the page's count into totalCount. The base class's result
 * LiveData passes through pager.mapRefreshLiveData before observers see it.
 */
package dalsanex.ixrovik.elder.ui.search.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.elder.account2.RemoteApi
import app.paging.Pager
import app.paging.mapRefreshLiveData
import app.search.bookSearch
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.search.model.SearchResultModel
import dalsanex.ixrovik.elder.ui.search.model.SearchResultPage

class SearchResultViewModel : BaseRefreshViewModel<SearchResultModel>() {
    var keyword: String? = null
        private set
    private val pager = Pager(20)

    val totalCount = MutableLiveData<Int>()

    /**
     * A null list becomes an empty list, so a page without a list still reaches the observer as
     * zero items.
     */
    private fun extractResults(page: SearchResultPage): List<SearchResultModel> {
        totalCount.value = page.count
        return page.list ?: emptyList()
    }

    override fun loadData() {
        // With no keyword set, no request is made.
        val key = keyword ?: return
        RemoteApi.bookSearch(key,
                pager.page, pager.pageSize).map {
            extractResults(it)
        }.let {
            it.subscribeWithObserver(createPagePager(
                    isPull = false, isLoadMore = true, pageSize = pager.pageSize))
        }
    }

    override fun wrapRefreshData(refreshData: LiveData<RefreshData<List<SearchResultModel>>?>): LiveData<RefreshData<List<SearchResultModel>>?> {
        return pager.mapRefreshLiveData(refreshData)
    }

    private fun extractRefreshResults(page: SearchResultPage): List<SearchResultModel> {
        totalCount.value = page.count
        return page.list ?: emptyList()
    }

    override fun refresh(quietly: Boolean) {
        val key = keyword ?: return
        pager.reset()
        RemoteApi.bookSearch(key,
                pager.page, pager.pageSize).map {
            extractRefreshResults(it)
        }.let {
            it.subscribeWithObserver(createPagePager(
                    isPull = quietly, isLoadMore = false, pageSize = pager.pageSize))
        }
    }

    /**
     * Passing null stores null, so the refresh that follows returns without a request.
     */
    fun search(s: String?) {
        keyword = s
        refresh(false)
    }


}
