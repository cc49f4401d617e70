/*
 * Turns each list emitted by an Rx stream into a LoadCallback result, routed to onLoadMoreResult
 * or onRefreshResult by the loadMore flag; errors arrive as a null list.
 */
package dalsanex.ixrovik.elder.ui.base.simplerecycler

import io.reactivex.observers.DisposableObserver

class ListObserver<T : Any>(
    private var callback: LoadCallback<T>?,
    private var refresh: Boolean,
    private var loadMore: Boolean,
    private var pageSize: Int = 20
) : DisposableObserver<List<T>>() {

    override fun onNext(t: List<T>) {
        items.clear()
        items.addAll(t)
        // A full page means more may follow: with pageSize 20, a 20-item list gives true and a
        // 19-item list gives false.
        hasMore = items.size >= pageSize
        if (loadMore)
            callback?.onLoadMoreResult(items, hasMore)
        else
            callback?.onRefreshResult(refresh, items, hasMore)
    }

    private val items = ArrayList<T>()
    private var hasMore = items.size >= pageSize

    override fun onComplete() {

    }

    override fun onError(e: Throwable) {
        if (loadMore)
            callback?.onLoadMoreResult(null, true)
        else
            callback?.onRefreshResult(refresh, null, false)
    }
}
