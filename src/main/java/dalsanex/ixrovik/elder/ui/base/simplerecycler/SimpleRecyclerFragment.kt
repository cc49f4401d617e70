/*
 * A base list screen that wires a SmartRefreshLayout, a one-column RecyclerView and a
 * UiStateManager to data that a subclass loads. onCreateView builds the views through initView,
 * then onViewCreated starts the first non-silent load, which shows the loading state before
 * calling loadData. Subclasses report outcomes through onRefreshResult and onLoadMoreResult. These
 * stop the refresh indicators and then fill or extend the adapter, or show error, empty or toast
 * feedback. Pull-to-refresh reloads silently, while the callback given to the state manager
 * reloads non-silently.
 */
package dalsanex.ixrovik.elder.ui.base.simplerecycler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.common.ex.finishLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.finishRefreshAndLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import io.reactivex.disposables.CompositeDisposable
import app.elder.user.OnItemClickListener
import app.adapter.BaseListAdapter
import uistate.ColorEmptyViewConfig
import uistate.EmptyViewConfig
import ui.state.EmptyStateView
import ui.state.ErrorStateView
import ui.state.NetErrorStateView
import app.listing.UiStateManager
import app.listing.createUiStateManager

/**
 * 简单列表页，带下拉刷新和加载更多
 */
abstract class SimpleRecyclerFragment<T : Any> : TrackedFragment(), OnItemClickListener<T>,
    LoadCallback<T> {

    protected lateinit var smartRefreshLayout: SmartRefreshLayout

    protected lateinit var recyclerView: RecyclerView

    protected lateinit var adapter: BaseListAdapter<T>

    protected lateinit var uiStateHelp: UiStateManager

    /**
     * A container for Rx subscriptions, disposed in onDestroy; anything added after that is
     * disposed at once by CompositeDisposable.
     */
    protected val disposables = CompositeDisposable()

    /**
     * A no-op hook that onItemClick forwards to, so subclasses override it to handle row taps.
     */
    override fun onItemUpdated(position: Int, item: T) {
    }

    // a row tap from the adapter (dispatchItem) reaches the page's onItemUpdated
    override fun onItemClick(position: Int, data: T) {
        onItemUpdated(position, data)
    }

    override fun onRefreshResult(isRefresh: Boolean, result: List<T>?, hasMore: Boolean) {
        // This runs before any branching so the refresh indicator stops on every outcome,
        // including failure.
        smartRefreshLayout.finishRefreshAndLoadMore(hasMore, false)
        // Clears any earlier loading, error or empty state before a new one is chosen.
        uiStateHelp.clearState()
        when {
            result == null -> {//加载失败
                // A failed pull-to-refresh keeps the current rows and only shows a toast, while a
                // failed initial load or reload replaces the content with an error state.
                if (isRefresh) {
                    MessageToast.showMessage(
                        context!!,
                        "下拉刷新失败"
                    )
                } else {
                    // Chooses "error" when the network is connected and "net_error" otherwise, so
                    // the state view can tell a server fault from lost connectivity.
                    val state = if (NetworkUtils.isNetworkConnected(context))
                        "error" else "net_error"
                    uiStateHelp.showState(state)
                }
            }
            result.isEmpty() -> {
                // An empty pull-to-refresh result leaves the existing rows untouched.
                if (isRefresh) {//下拉刷新成功，返回空
                } else {//初始化或者重试加载成功，但是返回空
                    uiStateHelp.showState("empty")
                }
            }
            else -> {//下拉刷新和初始化都返回数据
                // The adapter's items are replaced rather than appended to, so a refresh discards
                // any previously loaded pages.
                adapter.replaceAll(result)
            }
        }
    }

    override fun onLoadMoreResult(result: List<T>?, hasMore: Boolean) {
        smartRefreshLayout.finishLoadMore(hasMore, false)
        // A null result means the load-more request failed, so the existing rows are kept and only
        // a toast is shown.
        if (result == null) {
            val msg = if (NetworkUtils.isNetworkConnected(context))
                getString(R.string.tips_system_error)
            else
                getString(R.string.tips_net_error)
            MessageToast.showMessage(context!!, msg)
        } else {
            adapter.appendAll(result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_simple_recycler_list, container, false)
        initView(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels outstanding subscriptions so their results stop arriving after the fragment is
        // destroyed.
        disposables.dispose()
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load is non-silent, so the loading state covers the list until a result
        // arrives.
        requestData(false)
    }

    /**
     * 是否开启下拉刷新
     */
    open fun isRefreshEnabled(): Boolean {
        return true
    }

    /**
     * 是否开启加载更多
     */
    open fun isLoadMoreEnabled(): Boolean {
        return false
    }

    protected open fun initUiState(view: View) {
        uiStateHelp = view.createUiStateManager(
            createStateBackground(),
            createLoadingStateStyle(),
            createErrorStateStyle(),
            createEmptyStateStyle()
        ) {
            // A reload requested by the state manager takes the non-silent path and shows the
            // loading state again.
            requestData(false)
        }
    }

    protected open fun initView(view: View) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        adapter = createAdapter() //适配器由子类复写的 createAdapter 提供
        // Shows the empty state whenever the adapter publishes an empty list, independently of
        // onRefreshResult.
        adapter.itemsLiveData.observe(viewLifecycleOwner) { list ->
            if (list.isEmpty()) uiStateHelp.showState("empty")
        }
        adapter.listener = this
        smartRefreshLayout.setupSmartRefresh(
            onRefresh = this::onRefresh,
            onLoadMore = this::onLoadMore,
            enableRefresh = isRefreshEnabled(),
            enableLoadMore = isLoadMoreEnabled()
        )

        recyclerView = view.findViewById(R.id.recyclerView)
        // A GridLayoutManager with one span lays the rows out as a plain vertical list.
        recyclerView.setupRecyclerView(
            GridLayoutManager(context, 1),
            adapter,
            null,
            fixedSize = true
        )
        // Must run after smartRefreshLayout is assigned, because getRefreshTargetView returns it
        // by default.
        initUiState(this.getRefreshTargetView())
    }

    /**
     * 加载数据，非静默时先显示加载状态
     */
    protected fun requestData(silence: Boolean) {
        // Silent loads, used by onRefresh, skip the loading state and leave the current rows
        // visible.
        if (!silence) uiStateHelp.showLoading()
        loadData(silence)
    }

    /**
     * 加载数据，silence 表示是否静默加载
     */
    abstract fun loadData(silence: Boolean)

    /**
     * 加载更多
     */
    abstract fun loadMore()


    abstract fun createAdapter(): BaseListAdapter<T>
    /**
     * Triggered by the refresh layout's load-more gesture, which only fires when isLoadMoreEnabled
     * returns true; the default is false.
     */
    open fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMore()
    }

    open fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(true)
    }

    protected open fun createLoadingStateStyle(): EmptyViewConfig = EmptyStateView()
    protected open fun createErrorStateStyle(): EmptyViewConfig = ErrorStateView()
    protected open fun createStateBackground(): EmptyViewConfig = ColorEmptyViewConfig(
        R.color.color_ffffff
    )

    protected open fun getRefreshTargetView(): View = this.smartRefreshLayout

    protected open fun createEmptyStateStyle(): EmptyViewConfig = NetErrorStateView()
}
