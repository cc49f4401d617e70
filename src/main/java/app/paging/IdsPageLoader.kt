/*
 * Tracks page-by-page loading of id lists. Each successful DataResult's idsList is either appended
 * to an IdCache or replaces its contents. onListUpdated then snapshots the cache's current list
 * and, with autoAdvance on, moves the page index past an empty result. hasMore consults the cache
 * and that empty-page flag. reset returns to page 1 and clears all state.
 */
package app.paging

import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.IdsData
import io.reactivex.functions.Consumer

open class IdsPageLoader<E>(private val pageSize: Int, private val autoAdvance: Boolean = false) : RefreshListener {

    private var pageIndex = 1
    private val idCache = IdCache<E>(pageSize)
    private var lastList: List<E>? = null
    private var hasMoreFlag = false

    open fun getPageIndex(): Int {
        return pageIndex
    }

    open fun hasMore(data: List<*>): Boolean {
        // With autoAdvance, more is reported while the cache has ids or no empty page has been
        // seen yet; the data argument is not read.
        return if (autoAdvance) {
            idCache.hasMoreIds() || !hasMoreFlag
        } else {
            idCache.hasMoreIds()
        }
    }

    fun <T : IdsData<E>> handleResult(dataResult: DataResult<T>?, isLoadMore: Boolean) {
        // A null result or any non-zero status leaves the cache untouched.
        if (dataResult?.status == 0) {
            dataResult.data?.idsList?.let {
                if (isLoadMore) {
                    idCache.add(it)
                } else {
                    idCache.replace(it,false)
                }
            }
        }
    }

    /**
     * Wraps handleResult as an RxJava Consumer so it can be passed straight to subscribe.
     */
    fun <T : IdsData<E>> resultHandler(isLoadMore: Boolean): Consumer<DataResult<T>> = Consumer<DataResult<T>> {
        handleResult(it, isLoadMore)
    }

    override fun onListUpdated(isSuccess: Boolean): Boolean {
        if (isSuccess) {
            lastList = idCache.currentList()
            // An empty page with autoAdvance moves the page index forward only once
            if (lastList.isNullOrEmpty() && autoAdvance) {
                // Example: at page 1, two empty successful updates in a row raise pageIndex to 2
                // once; a non-empty update clears the flag and re-arms it.
                if (!hasMoreFlag) {
                    pageIndex++
                }
                hasMoreFlag = true
            } else {
                hasMoreFlag = false
            }
        }
        // Always returns true, whether or not the update succeeded.
        return true
    }

    fun getList() = lastList

    open fun reset() {
        pageIndex = 1
        lastList = null
        hasMoreFlag = false
        idCache.clear()
    }
}
