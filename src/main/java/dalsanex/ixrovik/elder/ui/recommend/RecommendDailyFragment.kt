/*
 * Shows a daily recommendation list in a pull-to-refresh RecyclerView. Tapping an item opens a
 * detail screen, and the title bar's right icon opens search. initView builds the views, the
 * adapter and the refresh callbacks, plus a UiStateManager whose retry calls loadData.
 * onViewCreated then subscribes a RefreshObserver to the view model's refreshDataLive, which feeds
 * each RefreshData into the adapter and ends the refresh or load-more state. initView must run
 * before observeData, because the observer reads the fragment's adapter and refreshLayout.
 */
package dalsanex.ixrovik.elder.ui.recommend

import recommend.adapter.RecommendDailyAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.recommend.model.BaseRecommendDailyModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.common.ex.finishLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.finishRefreshAndLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.search.SearchActivity
import dalsanex.ixrovik.elder.utils.startIntent
import dalsanex.ixrovik.elder.view.RecommendFooter
import dalsanex.ixrovik.elder.view.TitleBarView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.listing.UiStateManager
import app.listing.createUiStateManager
import app.track.fragment.TrackedFragment
import app.recommend.viewmodel.RecommendDailyViewModel

class RecommendDailyFragment : TrackedFragment() {

    private val viewModel by viewModels<RecommendDailyViewModel>()
    /**
     * Recomputed on every scroll event. findFirstCompletelyVisibleItemPosition returns -1 when no
     * item is fully shown, so -1 and 0 both keep the grey background. For example, once item 2 is
     * the first fully visible row, the root turns white.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.apply {
                if (findFirstCompletelyVisibleItemPosition() > 0) {
                    setBackgroundColorRes(R.color.white)
                } else {
                    setBackgroundColorRes(R.color.color_F4F3F2)
                }
            }
        }
    }
    override fun getTrackId(): String = "DH"

    /**
     * Colors the fragment's root view, not refreshLayout. Does nothing when the view is already
     * gone.
     */
    private fun setBackgroundColorRes(colorRes: Int) {
        view?.setBackgroundColor(ContextCompat.getColor(MainApplication.application, colorRes))
    }

    /**
     * Nested rather than inner, so the fragment is passed in explicitly. It reads the fragment's
     * private adapter and refreshLayout directly.
     */
    class RefreshObserver<T : Any>(
        private val uiStateHelper: UiStateManager,
        private val fragment: RecommendDailyFragment
    ) : Observer<RefreshData<List<T>>?> {
        // Set while the data cached before subscribing has not been delivered yet
        var firstLoad = true

        override fun onChanged(t: RefreshData<List<T>>?) {
            t?.apply {
                // The first non-null delivery of data that was cached before subscribing skips
                // handleResult: it clears the state view and shows the list as is. Every later
                // value goes through the else branch.
                if (firstLoad && this.totalData != null) {
                    uiStateHelper.clearState()
                    fragment.adapter.replaceAll(this.totalData as List<BaseRecommendDailyModel>)
                    // A refresh result closes both the header and the footer. A load-more result
                    // closes only the footer. Both pass hasMore along.
                    if (!this.isLoadMore) {
                        fragment.refreshLayout.finishRefreshAndLoadMore(
                            this.hasMore,
                            false
                        )
                    } else {
                        fragment.refreshLayout.finishLoadMore(this.hasMore, false)
                    }
                } else {
                    // The adapter is replaced only when handleResult returns true. The refresh or
                    // load-more state is ended either way, so the spinner never stays stuck.
                    if (uiStateHelper.handleResult(this)) {
                        fragment.adapter.replaceAll(this.totalData as List<BaseRecommendDailyModel>)
                    }
                    if (!this.isLoadMore) {
                        fragment.refreshLayout.finishRefreshAndLoadMore(
                            this.hasMore,
                            false
                        )
                    } else {
                        fragment.refreshLayout.finishLoadMore(this.hasMore, false)
                    }
                }
                // A null value skips this whole block, so firstLoad stays set until real data
                // arrives.
                firstLoad = false
            }
        }
    }

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var uiStateHelp: UiStateManager
    private lateinit var adapter: RecommendDailyAdapter
    private lateinit var titleBar: TitleBarView

    private fun initView(v: View) {
        titleBar = v.findViewById(R.id.title)
        titleBar.setRightIconColorFilter(Color.parseColor("#333332"))
        titleBar.setLeftClickListener { onBackClick() }
        titleBar.setLeftClickIVListener { onBackIconClick() }
        titleBar.setRightClickListener { openSearch() }
        refreshLayout = v.findViewById(R.id.refreshLayout)
        recyclerView = v.findViewById(R.id.recyclerView)
        refreshLayout.setupSmartRefresh(
            footer = RecommendFooter(refreshLayout.context),
            onRefresh = ::onRefresh,
            onLoadMore = ::onLoadMore
        )
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)

        // Created only once per fragment instance. After onDestroyView and a new onCreateView, the
        // same adapter and its items are attached to the new RecyclerView.
        if (!this::adapter.isInitialized) {
            adapter = RecommendDailyAdapter {
                activity?.apply {
                    ResourceDetailsActivity.factory.createIntent(
                        this,
                        it.entityId,
                        it.name
                    ).startIntent(this)
                }
            }
        }
        recyclerView.setupRecyclerView(
            layoutManager = LinearLayoutManager(v.context),
            adapter = adapter
        )

        // The retry action of the state view calls loadData, which shows loading and then asks for
        // refresh(false).
        uiStateHelp = refreshLayout.createUiStateManager {
            loadData()
        }

        refreshLayout.setBackgroundColor(ContextCompat.getColor(MainApplication.application, R.color.color_F4F3F2))

        // Removing before adding keeps the listener registered at most once on this RecyclerView.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun openSearch() {
        activity?.apply {
            startActivity(Intent(this, SearchActivity::class.java))
        }
    }

    private fun onBackClick() {
        activity?.apply {
            onBackPressed()
        }
    }

    private fun onBackIconClick() {
        activity?.apply {
            onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_recommend_daily, container, false)
        initView(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the state manager tied to the destroyed view. initView creates a fresh one next
        // time.
        uiStateHelp.reset()
    }

    private fun onLoadMore(layout: RefreshLayout) {
        viewModel.loadData()
    }

    /**
     * Pull-to-refresh passes true. The initial and retry load in loadData passes false after
     * showing the loading state.
     */
    private fun onRefresh(layout: RefreshLayout) {
        viewModel.refresh(true)
    }

    private fun loadData() {
        uiStateHelp.showLoading()
        viewModel.refresh(false)
    }

    private fun observeData() {
        viewModel.refreshDataLive.apply {
            val observer = RefreshObserver<BaseRecommendDailyModel>(
                uiStateHelp,
                this@RecommendDailyFragment
            )
            // If the LiveData already holds a value, for example because the view was rebuilt
            // while the view model survived, observe delivers it at once and no fetch is started.
            // Only an empty LiveData triggers loadData.
            observer.firstLoad = value != null
            observe(viewLifecycleOwner, observer)
            if (!observer.firstLoad) {
                loadData()
            }
        }
    }
}
