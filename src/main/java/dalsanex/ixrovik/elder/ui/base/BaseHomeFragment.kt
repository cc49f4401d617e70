/*
 * Base fragment for a titled list screen with pull-to-refresh. It inflates a shared layout, wires
 * the title, refresh layout and recycler view to subclass hooks, and displays results from a
 * BaseRefreshViewModel. onViewCreated obtains the view model and observes refreshDataLive. Each
 * emission passes through onRefreshDataChanged, which sets the UI state, replaces the adapter
 * contents and closes the refresh or load-more animation. Pull, load-more and retry actions call
 * back into the view model, whose next emission follows the same path.
 */
package dalsanex.ixrovik.elder.ui.base

import app.adapter.BaseListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.common.ex.finishLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.finishRefreshAndLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import dalsanex.ixrovik.elder.view.HomeTitleView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlin.reflect.KClass
import app.listing.UiStateManager
import app.listing.ViewCache
import app.listing.createUiStateManager
import app.track.fragment.TrackedFragment

abstract class BaseHomeFragment<T> : TrackedFragment() {
    protected lateinit var viewModel: BaseRefreshViewModel<T>
    private val lifecycleHelper = ViewCache()
    protected lateinit var uiStateHelp: UiStateManager
    protected lateinit var refreshLayout: SmartRefreshLayout
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var homeTitle: HomeTitleView

    /**
     * uiStateHelp is created last, wrapping refreshLayout, with reload as its retry action; reload
     * and both destroy callbacks use it.
     */
    private fun initView(view: View) {
        homeTitle = view.findViewById(R.id.title)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)

        // init
        getBackgroundColor()?.let {
            // getBackgroundColor returns a color resource id, not a color value, and it is resolved
            // through the application context.
            view.setBackgroundColor(ContextCompat.getColor(MainApplication.application, it))
        }
        homeTitle.setTitleContent(getTitleContent())
        homeTitle.activity = activity

        refreshLayout.setupSmartRefresh(
            header = getRefreshHeader(),
            footer = getRefreshFooter(),
            onRefresh = ::onRefresh, // 刷新
            onLoadMore = ::onLoadMore, // 加载
            enableRefresh = isRefreshEnabled(),
            enableLoadMore = isLoadMoreEnabled()
        )

        // getAdapter is called here and again on every data change, so a subclass must return the
        // same instance each time, or new items go to an adapter the list never shows.
        recyclerView.setupRecyclerView(layoutManager = getLayoutManager(), adapter = getAdapter(), itemDecoration = getItemDecoration())

        uiStateHelp = refreshLayout.createUiStateManager {
            reload()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflation and initView run only inside the block passed to getOrCreateView, and the
        // destroy callbacks query the same cache.
        return lifecycleHelper.getOrCreateView {
            inflater.inflate(R.layout.fragment_home_base, container, false)
                .also {
                    initView(it)
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(getViewModelClass().java)

        observeRefreshData()
    }

    open fun observeRefreshData() {
        // hasData tells whether the view model already holds a result, for example from before the
        // view was recreated. In that case the first callback receives it with isAfterRefresh true
        // and no reload is issued. The flag is then cleared, so every later emission passes false.
        var hasData = viewModel.refreshDataLive.value != null

        // 观察刷新数据结果
        viewModel.refreshDataLive.observe(viewLifecycleOwner, Observer { data ->
            onRefreshDataChanged(data, hasData)
            hasData = false
        })
        if (!hasData) {
            reload()
        }
    }

    abstract fun getTitleContent(): Int

    abstract fun getViewModelClass(): KClass<out BaseRefreshViewModel<T>>

    open fun getRefreshFooter(): RefreshFooter? = null

    open fun getRefreshHeader(): RefreshHeader? = null

    open fun getBackgroundColor(): Int? = null

    open fun isRefreshEnabled() = true

    open fun isLoadMoreEnabled() = false

    abstract fun getLayoutManager(): RecyclerView.LayoutManager

    open fun getItemDecoration(): RecyclerView.ItemDecoration? = null

    abstract fun getAdapter(): BaseListAdapter<T>

    /**
     * Used for the first load and for retry: it shows the loading state and refreshes with
     * nullDirtyAction false, whereas the pull gesture passes true and shows no loading state.
     */
    open fun reload() {
        uiStateHelp.showLoading()
        viewModel.refresh(nullDirtyAction = false)
    }

    /**
     * 上拉加载
     */
    open fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.loadData()
    }

    /**
     * 下拉刷新
     */
    open fun onRefresh(refreshLayout: RefreshLayout) {
        viewModel.refresh(nullDirtyAction = true)
    }

    open fun onRefreshDataChanged(data: RefreshData<out List<T>>?, isAfterRefresh: Boolean) {
        // A null value, as emitted after clearRefreshData, changes nothing.
        if (data == null) return

        // A redelivered result with a merged list is shown directly. Otherwise handleResult
        // chooses the state and is given the block that swaps in totalData.
        if (isAfterRefresh && data.totalData != null) {
            uiStateHelp.clearState()
            getAdapter().replaceAll(data.totalData)
        } else {
            uiStateHelp.handleResult(data) {
                getAdapter().replaceAll(it.totalData!!)
            }
        }

        when {
            data.isLoadMore -> refreshLayout.finishLoadMore(
                success = data.hasMore,
                needHidden = false
            )

            else -> refreshLayout.finishRefreshAndLoadMore(
                success = data.hasMore,
                needHidden = false
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The UI state is reset in exactly one of the two destroy callbacks: at view destruction
        // when the cache holds no view, otherwise only when the fragment itself is destroyed.
        if (!lifecycleHelper.hasView()) uiStateHelp.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (lifecycleHelper.hasView()) uiStateHelp.reset()
    }

    open fun setBackgroundColorRes(color: Int) {
        this.view?.setBackgroundColor(
            ContextCompat.getColor(MainApplication.application, color)
        )
    }
}
