/*
 * Shows the featured page as a refreshable list and pages more entities through one IdsPageLoader.
 * A refresh resets the pager and fetches the page. On the io scheduler it drops entities repeated
 * across modules and the free book section. It then hands the filtered result to the pager's
 * handler and delivers converted models on the main thread. loadData requests the pager's next id
 * list and converts the returned entity page through the same pager.
 */
package featured.viewmodel

import androidx.lifecycle.LiveData
import app.elder.account2.RemoteApi
import app.datacache.reverseCacheFlags
import app.paging.IdsPageLoader
import app.paging.mapRefreshLiveData
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityListPage
import dalsanex.ixrovik.elder.model.EntityModel
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.featured.model.BaseFeaturedModel
import dalsanex.ixrovik.elder.ui.featured.model.FeaturedPage
import dalsanex.ixrovik.elder.ui.featured.model.FreeBook
import dalsanex.ixrovik.elder.ui.featured.model.obtainFeaturedEntityModelList
import dalsanex.ixrovik.elder.ui.featured.model.toBaseFeaturedModelList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeaturedViewModel : BaseRefreshViewModel<BaseFeaturedModel>() {

    private val pageSize = 20
    /**
     * Shared by refresh, loadData and wrapRefreshData; refresh resets it before every new page
     * request.
     */
    private val entityPager = IdsPageLoader<EntitiesIds>(pageSize)

    /**
     * 过滤重复实体数据
     */
    private fun filterDuplicateEntities(result: DataResult<FeaturedPage>): DataResult<FeaturedPage> {
        val data = result.data ?: return result
        val moduleList = data.moduleList ?: return result
        if (moduleList.isEmpty()) {
            return result
        }
        // Holds every entity kept by earlier modules, compared with equals, so each later module
        // and then the free book drop entities already shown above them.
        val duplicateList = ArrayList<EntityModel>()
        moduleList.forEach {
            val entities = it.entityList?.filter { entity ->
                !duplicateList.contains(entity)
            }
            // A module keeps exactly its first three unseen entities or none: with kept
            // [e1,e2,e3], a module [e2,e5,e6] filters to [e5,e6], fewer than three, so its list
            // becomes null and adds nothing to duplicateList.
            val filterList = if (entities.isNullOrEmpty() || entities.size < 3) {
                null
            } else {
                entities.subList(0, 3)
            }
            // Module lists are replaced in place, so the early returns below still hand back the
            // filtered modules.
            it.entityList = filterList
            filterList?.let { list ->
                duplicateList.addAll(list)
            }
        }
        val book = result.data?.freeBook ?: return result
        val bookList = book.entityList
        if (bookList.isNullOrEmpty()) {
            return result
        }
        val bookIds = book.entities
        val entities = arrayListOf<EntityModel>()
        val duplicateIds = arrayListOf<Long>()
        bookList.forEach {
            if (!duplicateList.contains(it)) {
                entities.add(it)
            } else {
                duplicateIds.add(it.entityId)
            }
        }
        // Ids of book entities dropped as duplicates are also removed from the book's id list, so
        // ids and entities stay in step; only a copy is edited.
        val ids = if (bookIds.isNullOrEmpty() || duplicateIds.isEmpty()) {
            bookIds
        } else {
            val leftIds = bookIds.toMutableList()
            val iterator = leftIds.iterator()
            while (iterator.hasNext()) {
                if (duplicateIds.contains(iterator.next().entityId)) {
                    iterator.remove()
                }
            }
            leftIds
        }
        // Keeps status and msg but wraps the filtered modules and a new FreeBook holding the kept
        // entities and ids.
        val newResult = DataResult<FeaturedPage>()
        newResult.status = result.status
        newResult.msg = result.msg
        newResult.data = FeaturedPage(moduleList, FreeBook(book.moduleName, entities, ids))
        return newResult
    }

    /**
     * 转换实体/ID列表组装实体列表
     */
    private fun toEntityModelList(result: DataResult<EntityListPage>): List<BaseFeaturedModel> {
        val page = result.data ?: return emptyList()
        // A null page or a null converted list both give an empty list, so this never returns
        // null.
        return page.obtainFeaturedEntityModelList() ?: return emptyList()
    }

    private fun toBaseFeaturedModels(result: DataResult<FeaturedPage>):
            List<BaseFeaturedModel>? {
        return result.data?.toBaseFeaturedModelList()
    }

    override fun loadData() {
        addDisposable(
            RemoteApi.observeEntityList(entityPager.getList()).doOnNext(
                entityPager.resultHandler(true)
            ).map {
                toEntityModelList(it)
            }.subscribeWith(
                createIdsPager(false, true, entityPager)
            )
        )
    }

    override fun wrapRefreshData(
        refreshData: LiveData<RefreshData<List<BaseFeaturedModel>>?>
    ): LiveData<RefreshData<List<BaseFeaturedModel>>?> {
        return entityPager.mapRefreshLiveData(refreshData)
    }

    override fun refresh(refresh: Boolean) {
        entityPager.reset()
        addDisposable(
            RemoteApi.observeFeatured(RemoteApi.reverseCacheFlags(refresh, false))
                .observeOn(Schedulers.io())
                .map {
                    filterDuplicateEntities(it)
                }
                .doOnNext(
                    entityPager.resultHandler(false)
                ).map {
                    toBaseFeaturedModels(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    createIdsPager(refresh, false, entityPager)
                )
        )
    }
}
