/*
 * Delivers list load results back to the caller, split into refresh and load-more, each with
 * hasMore.
 */
package dalsanex.ixrovik.elder.ui.base.simplerecycler

/**
 * 列表加载结果回调，result 为 null 表示加载失败
 */
interface LoadCallback<T> {
    fun onRefreshResult(isRefresh: Boolean, result: List<T>?, hasMore: Boolean)

    fun onLoadMoreResult(result: List<T>?, hasMore: Boolean)
}
