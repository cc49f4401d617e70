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
    enableLoadMore: Boolean = true
) {
    G(header ?: ClassicsHeader(context))
    E(footer ?: ClassicsFooter(context))
    A(enableRefresh)
    z(enableLoadMore)
    x(true)
    B(!enableLoadMore)
    // A null listener registers nothing.
    onRefresh?.also { listener ->
        D {
            listener.invoke(it)
        }
    }
    onLoadMore?.also { listener ->
        C {
            listener.invoke(it)
        }
    }
}

fun SmartRefreshLayout.finishLoadMore(success: Boolean, needHidden: Boolean) {
    // needHidden is passed on only on failure, and only when the footer is a ClassicsFooter; other
    // footers never see it.
    if (!success && refreshFooter is ClassicsFooter) {
        (refreshFooter as? ClassicsFooter)?.needHidden = needHidden
    }
    k(0, true, !success)
    B(!success)
}

fun SmartRefreshLayout.finishRefreshAndLoadMore(success: Boolean, needHidden: Boolean) {
    m()
    finishLoadMore(success, needHidden)
}
