/*
 * Runs the recommendation feed. refresh loads the full page, removes guess-you-like items that
 * repeat the first module's top three, and hands the result to an IdsPageLoader before showing the
 * page's models. loadData then fetches entities for the ids the loader returns. Both paths report
 * to the same loader through resultHandler, with false for the refreshed page and true for later
 * loads. The loader also serves as the pager's policy and maps the refresh LiveData.
 */
package app.recommend.viewmodel

import androidx.lifecycle.LiveData
import app.datacache.reverseCacheFlags
import app.elder.account2.RemoteApi
import app.paging.IdsPageLoader
import app.paging.mapRefreshLiveData
import app.recommend.api.getRecommendPage
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityListPage
import dalsanex.ixrovik.elder.model.EntityModel
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.recommend.model.BaseRecommendModel
import dalsanex.ixrovik.elder.ui.recommend.model.GuessULike
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendPage
import dalsanex.ixrovik.elder.ui.recommend.model.obtainRecommendEntityModelList
import dalsanex.ixrovik.elder.ui.recommend.model.toBaseRecommendModelList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RecommendViewModel : BaseRefreshViewModel<BaseRecommendModel>() {

    companion object {
        private const val LIMIT = 20
    }

    /**
     * Receives LIMIT, which is 20, at construction.
     */
    private val entityCache = IdsPageLoader<EntitiesIds>(LIMIT)

    override fun loadData() {
        // Ids come from the loader's getList. A result with null data maps to an empty list
        // instead of failing.
        val observable = RemoteApi.observeEntityList(entityCache.getList())
            .doOnNext(entityCache.resultHandler(true))
            .map { dataResult ->
                val data = dataResult.data as EntityListPage?
                data?.let { it.obtainRecommendEntityModelList() } ?: emptyList<BaseRecommendModel>()
            }
            .observeOn(AndroidSchedulers.mainThread())
        addDisposable(observable.subscribeWith(createIdsPager(isPull = false, isLoadMore = true, loaderPolicy = entityCache)))
    }

    override fun wrapRefreshData(data: LiveData<RefreshData<List<BaseRecommendModel>>?>): LiveData<RefreshData<List<BaseRecommendModel>>?> {
        return entityCache.mapRefreshLiveData(data)
    }

    override fun refresh(isPull: Boolean) {
        entityCache.reset()
        // The loader is reset before the request. Dedupe runs before resultHandler, so the loader
        // gets the same guess-you-like entities that are displayed.
        val observable = RemoteApi.getRecommendPage(RemoteApi.reverseCacheFlags(isPull, false))
            .observeOn(Schedulers.io())
            .map { dedupeGuessULike(it) }
            .doOnNext(entityCache.resultHandler(false))
            .map { dataResult ->
                val page = dataResult.data
                if (page != null) page.toBaseRecommendModelList() else emptyList<BaseRecommendModel>()
            }
            .observeOn(AndroidSchedulers.mainThread())
        addDisposable(observable.subscribeWith(createIdsPager(isPull = isPull, isLoadMore = false, loaderPolicy = entityCache)))
    }

    /**
     * If the first module's top three are A, B and C and the guess entityList is B, D, E, the new
     * entityList is D, E, and every item in entities with B's entityId is dropped. entityList is
     * matched by list membership, so by EntityModel equality, while entities is matched by
     * entityId.
     */
    private fun dedupeGuessULike(result: DataResult<RecommendPage>): DataResult<RecommendPage> {
        val moduleList = result.data?.moduleList
        val guessULike = result.data?.guessULike

        // 提取 moduleList[0] 的前 3 个实体
        val firstModule = moduleList?.getOrNull(0)
        val firstModuleTop3 = firstModule?.entityList?.take(3)
        val guessEntityList = guessULike?.entityList
        var guessEntities = result.data?.guessULike?.entities

        // 只有当两个列表都非空时才执行去重逻辑
        if (firstModuleTop3 == null || firstModuleTop3.isEmpty() ||
            guessEntityList == null || guessEntityList.isEmpty()
        ) {
            // Without a first-module top three or a guess entity list there is nothing to compare,
            // so the input is returned unchanged.
            return result
        }

        val filteredEntityList = mutableListOf<EntityModel>()
        val duplicateIds = mutableListOf<Long>()

        guessEntityList.forEach { entity ->
            if (entity in firstModuleTop3) {
                duplicateIds.add(entity.entityId)
            } else {
                filteredEntityList.add(entity)
            }
        }

        // entities is rebuilt only when some duplicate was found; otherwise it keeps its original
        // list.
        if (guessEntities != null && duplicateIds.isNotEmpty()) {
            val remainingEntities = guessEntities.toMutableList()
            val iterator = remainingEntities.iterator()
            while (iterator.hasNext()) {
                if (duplicateIds.contains(iterator.next().entityId)) {
                    iterator.remove()
                }
            }
            guessEntities = remainingEntities
        }

        // A new DataResult is returned rather than changing the input: status and msg are copied
        // and moduleList is reused. guessULike cannot be null here because its entityList passed
        // the check above.
        val newResult = DataResult<RecommendPage>().apply {
            status = result.status
            msg = result.msg
            data = RecommendPage(
                moduleList,
                GuessULike(guessULike!!.moduleName, filteredEntityList, guessEntities)
            )
        }
        return newResult
    }
}
