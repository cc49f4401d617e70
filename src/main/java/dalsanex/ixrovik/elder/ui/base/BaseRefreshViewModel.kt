/*
 * Holds a paged list result as LiveData and merges each new page into a running list for display.
 * Pagers from the create methods write raw results into one private source. refreshDataLive, built
 * lazily, passes that source through an optional subclass wrapper and then through
 * mergeRefreshData, whose output carries both the latest page and the accumulated totalData.
 * Subclasses supply refresh and loadData, which the fragment calls.
 */
package dalsanex.ixrovik.elder.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import app.listing.HasMore
import app.listing.IdsHasMore
import app.listing.LiveDataObserver
import app.listing.SizeHasMore
import app.paging.IdsPageLoader

abstract class BaseRefreshViewModel<T> : BaseDisposableViewModel() {
    private val mutableRefreshData = MutableLiveData<RefreshData<List<T>>?>()

    val refreshDataLive: LiveData<RefreshData<List<T>>?> by lazy { buildRefreshData() }

    private fun buildRefreshData(): LiveData<RefreshData<List<T>>?> {
        val dataLive = wrapRefreshData(mutableRefreshData) ?: mutableRefreshData
        val model = this
        return Transformations.map(dataLive) { data ->
            mergeRefreshData(model, data)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun mergeRefreshData(
        model: BaseRefreshViewModel<T>,
        data: RefreshData<List<T>>?
    ): RefreshData<List<T>>? {
        if (data == null) return null

        // The previous merged value is read from refreshDataLive itself. After clearRefreshData
        // that value is null, so the next page starts a fresh list.
        val lastRawData = model.refreshDataLive.value
        val totalData: List<T>? = when {
            // A load-more page is appended to a non-empty previous list: previous [a, b] plus page
            // [c] gives [a, b, c], and an empty page keeps [a, b]. A previous list that passes the
            // MutableList check is extended in place, so the earlier emission shares it.
            data.isLoadMore && lastRawData != null && !lastRawData.totalData.isNullOrEmpty() -> {
                val result = if (data.data.isNullOrEmpty()) lastRawData.totalData
                else {
                    // reuse the previous list when it is already mutable
                    val merged: MutableList<T> = if (lastRawData.totalData is MutableList<*>) {
                        lastRawData.totalData as MutableList<T>
                    } else {
                        lastRawData.totalData.toMutableList()
                    }
                    merged.addAll(data.data)
                    merged
                }
                result
            }

            // Any other result with a page replaces the list, so a refresh restarts it. A result
            // without a page, such as an error, keeps the previous list.
            data.data != null -> data.data
            lastRawData != null -> lastRawData.totalData
            else -> null
        }

        return RefreshData(
            data = data.data,
            isPull = data.isPull,
            isLoadMore = data.isLoadMore,
            hasMore = data.hasMore,
            error = data.error,
            totalData = totalData,
        )
    }

    fun clearRefreshData() {
        mutableRefreshData.value = null
    }

    abstract fun loadData()

    abstract fun refresh(nullDirtyAction: Boolean)

    open fun wrapRefreshData(refreshData: LiveData<RefreshData<List<T>>?>): LiveData<RefreshData<List<T>>?>? = null

    /**
     * The three factories differ only in the hasMore policy. All write into the private source, so
     * their results reach observers through wrapRefreshData and the merge.
     */
    fun createPagePager(
        isPull: Boolean,
        isLoadMore: Boolean,
        pageSize: Int
    ): LiveDataObserver<T> {
        return LiveDataObserver(
            liveData = mutableRefreshData,
            isPull = isPull,
            isLoadMore = isLoadMore,
            hasMore = SizeHasMore(pageSize)
        )
    }

    fun createHasMorePager(
        isPull: Boolean,
        isLoadMore: Boolean,
        loaderPolicy: HasMore
    ): LiveDataObserver<T> {
        return LiveDataObserver(
            liveData = mutableRefreshData,
            isPull = isPull,
            isLoadMore = isLoadMore,
            hasMore = loaderPolicy
        )
    }

    fun createIdsPager(
        isPull: Boolean,
        isLoadMore: Boolean,
        loaderPolicy: IdsPageLoader<*>
    ): LiveDataObserver<T> {
        return LiveDataObserver(
            liveData = mutableRefreshData,
            isPull = isPull,
            isLoadMore = isLoadMore,
            hasMore = IdsHasMore(loaderPolicy)
        )
    }

}
