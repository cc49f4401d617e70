/*
 * Loads a paged entity list for one category, filtered by ids built from the current
 * ClassListFilterModel, and feeds it through BaseRefreshViewModel. requestPage turns the filter
 * into an id array, fetches the page at pageCache's current index from
 * RemoteApi.getLabelEntityList, hands the raw result to pageCache, maps it into list models on the
 * io scheduler and delivers on the main thread. refresh resets pageCache and requests with isFirst
 * false, so the filter model heads the list; updateFilter swaps the model and refreshes. loadData
 * reuses pageCache's cached ids when it already holds a list.
 */
package dalsanex.ixrovik.elder.ui.classify.viewmodel

import androidx.lifecycle.LiveData
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityListPage
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.classify.model.BaseClassListModel
import dalsanex.ixrovik.elder.ui.classify.model.ClassListFilterModel
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyFilterListData
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyListPage
import dalsanex.ixrovik.elder.ui.classify.model.obtainClassifyEntityModelList
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import app.datacache.reverseCacheFlags
import app.paging.IdsPageLoader
import app.paging.mapRefreshLiveData
import app.classify.request.getLabelEntityList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.elder.account2.RemoteApi

class ClassifyListViewModel(val categoryId: Int, val isSpecialChannel: Boolean, private val showVipFilter: Boolean) :
    BaseRefreshViewModel<BaseClassListModel>() {
    private val pageSize = 20
    private val pageCache = IdsPageLoader<EntitiesIds>(pageSize, true)
    /**
     * With a special channel or the vip filter hidden, vipData starts empty, which makes
     * ClassifyFilterView.bind hide the vip row.
     */
    var filterModel = if (isSpecialChannel || !showVipFilter) {
        ClassListFilterModel(vipData = ClassifyFilterListData(emptyList()))
    } else {
        ClassListFilterModel()
    }
        /**
         * Replaced from outside only through updateFilter.
         */
        private set

    /**
     * Ids are ordered sort, then vip or the fixed id, then state: with selected sort id s and
     * state id t, a special channel gives [s, "10009", t], and a regular channel with
     * showVipFilter false gives [s, t].
     */
    private fun buildFilterIds(model: ClassListFilterModel): Array<String> {
        val ids = arrayListOf<String>()
        ids.addSelectedFilterId(model.sortData)
        if (!isSpecialChannel) {
            if (showVipFilter) {
                ids.addSelectedFilterId(model.vipData)
            }
        } else {
            // 特殊频道使用固定的筛选 id
            ids.add("10009")
        }
        ids.addSelectedFilterId(model.stateData)
        return ids.toTypedArray()
    }

    /**
     * Falls back to the first item when selectIndex is out of range: selectIndex 5 over three
     * items adds item 0's id; empty data adds nothing, so the array can be shorter.
     */
    private fun ArrayList<String>.addSelectedFilterId(filterData: ClassifyFilterListData) {
        val selected =
            filterData.data.getOrNull(filterData.selectIndex) ?: filterData.data.getOrNull(0)
        selected?.let { add(it.id) }
    }

    private fun requestPage(showLoading: Boolean, isFirst: Boolean) {
        // The filter is read when the request starts, so each request uses whatever model
        // updateFilter last set.
        val types = buildFilterIds(filterModel)

        val cacheFlags = RemoteApi.reverseCacheFlags(showLoading, isFirst)
        RemoteApi.getLabelEntityList(cacheFlags, categoryId, types, pageCache.getPageIndex())
            .observeOn(Schedulers.io())
            .doOnNext(pageCache.resultHandler(isFirst))
            .map { buildPageResult(isFirst, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(createIdsPager(showLoading, isFirst, pageCache))
            .let(::addDisposable)
    }

    /**
     * 将接口返回转换为列表数据，isFirst 为 false 时在列表头部加入筛选条件
     */
    private fun buildPageResult(isFirst: Boolean, resultData: DataResult<*>): List<BaseClassListModel> {

        // Null data gives an empty list, so the result may hold only the filter model.
        val listModel = (resultData.data as ClassifyListPage?)?.obtainClassifyEntityModelList()
            ?: emptyList()
        return ArrayList<BaseClassListModel>().also {
            // isLoading is cleared on every result, including isFirst results where the model is
            // not added.
            filterModel.isLoading = false
            if (!isFirst) {
                it.add(filterModel)
            }
            if (listModel.isNotEmpty()) {
                it.addAll(listModel)
            }
        }
    }

    /**
     * 更新过滤条件，刷新数据
     */
    fun updateFilter(new: ClassListFilterModel) {
        filterModel = new
        refresh(false)
    }

    /**
     * With no cached list this is a first request without the filter header; otherwise the cached
     * ids are reloaded through observeEntityList and passed to pageCache as a first page.
     */
    override fun loadData() {
        if (pageCache.getList().isNullOrEmpty()) {
            requestPage(false, true)
        } else {
            RemoteApi.observeEntityList(pageCache.getList())
                .subscribeOn(Schedulers.io())
                .doOnNext(pageCache.resultHandler(true))
                .map { (it.data as EntityListPage?)?.obtainClassifyEntityModelList() ?: emptyList() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createIdsPager(false, true, pageCache))
                .let(::addDisposable)
        }
    }

    override fun wrapRefreshData(refreshData: LiveData<RefreshData<List<BaseClassListModel>>?>): LiveData<RefreshData<List<BaseClassListModel>>?> {
        return pageCache.mapRefreshLiveData(refreshData)
    }

    /**
     * Resetting first makes the request below use the page index after reset.
     */
    override fun refresh(showPageLoadIngView: Boolean) {
        pageCache.reset()
        requestPage(showPageLoadIngView, false)
    }
}
