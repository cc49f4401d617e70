/*
 * Sets up a SmartRefreshLayout with Classics header and footer defaults and optional listeners,
 * and ends refresh or load-more, setting the no-more-data state from the load result.
 */
package dalsanex.ixrovik.elder.ui.common.ex

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import dalsanex.ixrovik.elder.view.ClassicsFooter
import dalsanex.ixrovik.elder.view.ClassicsHeader

fun SmartRefreshLayout.setupSmartRefresh(
    header: RefreshHeader? = null,
    footer: RefreshFooter? = null,
    onRefresh: ((RefreshLayout) -> Unit)? = null,
    onLoadMore: ((RefreshLayout) -> Unit)? = null,
    enableRefresh: Boolean = true,
    enableLoadMore: Boolean = true,
    autoLoadMore: Boolean = true
) {
    setRefreshHeader(header ?: ClassicsHeader(context))
    setRefreshFooter(footer ?: ClassicsFooter(context))
    setEnableRefresh(enableRefresh)
    setEnableLoadMore(enableLoadMore)
    setEnableAutoLoadMore(autoLoadMore)
    // Turning load-more off also sets the no-more-data flag.
    setNoMoreData(!enableLoadMore)
    onRefresh?.also { listener ->
        setOnRefreshListener {
            listener.invoke(it)
        }
    }
    onLoadMore?.also { listener ->
        setOnLoadMoreListener {
            listener.invoke(it)
        }
    }
}

fun SmartRefreshLayout.finishLoadMore(success: Boolean, needHidden: Boolean) {
    // A ClassicsFooter is told whether to hide only when loading fails.
    if (!success && refreshFooter is ClassicsFooter) {
        (refreshFooter as? ClassicsFooter)?.setNeedHidden(needHidden)
    }
    // Ends loading with no delay; the third argument is noMoreData, so a failure ends with the
    // no-more-data footer.
    finishLoadMore(0, true, !success)
    setNoMoreData(!success)
}

/**
 * Refresh always ends first; the load-more result then decides the no-more-data state.
 */
fun SmartRefreshLayout.finishRefreshAndLoadMore(success: Boolean, needHidden: Boolean) {
    finishRefresh()
    finishLoadMore(success, needHidden)
}
