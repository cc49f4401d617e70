/*
 * Shows a paged, filterable list for one label type, backed by a ClassifyListViewModel built from
 * the arguments that newInstance stores. onCreateView inflates the layout through ViewCache and
 * wires refresh, load-more, the adapter and the fast-filter overlay in initView. onViewCreated
 * hides the list and shows loading. The next onResume reveals the list and starts observing
 * refreshDataLive. RefreshObserver turns each non-null RefreshData into state-view changes,
 * finishes the pending refresh or load-more gesture and replaces the adapter contents. Filter
 * choices from the adapter or the overlay all pass through applyFilter to the view model.
 */
package dalsanex.ixrovik.elder.ui.classify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classify.adapter.ClassifyListAdapter
import app.listing.UiStateManager
import app.listing.ViewCache
import app.listing.createUiStateManager
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.classify.model.BaseClassListModel
import dalsanex.ixrovik.elder.ui.classify.model.ClassListFilterModel
import dalsanex.ixrovik.elder.ui.classify.view.ClassifyFilterView
import dalsanex.ixrovik.elder.ui.classify.viewmodel.ClassifyListViewModel
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.common.ex.finishLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.finishRefreshAndLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlin.jvm.internal.Ref

class ClassifyListFragment : TrackedFragment() {
    companion object Factory {
        /**
         * The bundle keys written here must match the keys the view-model factory reads. The
         * defaults are no VIP filtering and VIP shown.
         */
        fun newInstance(
            labelTypeId: Int,
            isFilterVip: Boolean = false,
            isShowVip: Boolean = true
        ): ClassifyListFragment {
            val bundle = Bundle()
            bundle.putInt("labelTypeId", labelTypeId)
            bundle.putBoolean("isFilterVip", isFilterVip)
            bundle.putBoolean("isShowVip", isShowVip)
            return ClassifyListFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * init is shared with observeViewModel. It is true only when the view model already held data
     * at observe time, and it is cleared after the first non-null value.
     */
    private class RefreshObserver<T>(
            private val init: Ref.BooleanRef,
            private val uiStateHelp: UiStateManager,
            private val fragment: ClassifyListFragment
    ) : Observer<T> {

        override fun onChanged(refreshData: T) {
            refreshData?.let {
                val newData = refreshData as RefreshData<List<BaseClassListModel>>
                // On the first value for a view model that already held data, handleResult is
                // skipped and the state view is cleared, so a recreated view shows the cached list
                // directly.
                if (init.element && newData!!.totalData != null) {

                    uiStateHelp.clearState()

                    if (newData!!.isLoadMore) {
                        fragment.refreshLayout.finishLoadMore(newData!!.hasMore, false)
                    } else {
                        fragment.refreshLayout.finishRefreshAndLoadMore(newData!!.hasMore, false)
                    }
                    fragment.adapter.replaceAll(newData!!.totalData!!)
                } else {
                    // handleResult decides from the data whether to show the list or a state view,
                    // and its result says whether the adapter should be filled.
                    val isSetData: Boolean = uiStateHelp.handleResult(newData)
                    if (newData!!.isLoadMore) {
                        fragment.refreshLayout.finishLoadMore(newData!!.hasMore, false)
                    } else {
                        fragment.refreshLayout.finishRefreshAndLoadMore(newData!!.hasMore, false)
                    }
                    if (isSetData) {
                        fragment.adapter.replaceAll(newData!!.totalData!!)
                    }
                }
                // Every value after the first goes through handleResult.
                init.element = false
            }
        }

    }

    /**
     * Missing arguments fall back to 0, false and true, the same defaults newInstance uses.
     */
    private val viewModel: ClassifyListViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val labelTypeId = arguments?.getInt("labelTypeId") ?: 0
                val isFilterVip = arguments?.getBoolean("isFilterVip") ?: false
                val isShowVip = arguments?.getBoolean("isShowVip") ?: true
                return ClassifyListViewModel(labelTypeId , isFilterVip, isShowVip) as T
            }
        }
    }

    private val stateViewBuilder = ViewCache()

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ClassifyListAdapter
    private lateinit var uiStateHelp: UiStateManager

    private lateinit var topFixTitle: View
    private lateinit var filterViewFastLayout: View
    private lateinit var filterViewFast: ClassifyFilterView

    /**
     * Used as the retry action of the state manager and for the first load when no data is cached.
     * It passes false, unlike the pull-to-refresh path.
     */
    private fun retry() {
        uiStateHelp.showLoading()
        viewModel.refresh(false)
    }

    private fun initView(contentView: View) {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setupSmartRefresh(
            onRefresh = ::onRefresh,
            onLoadMore = ::onLoadMore,
            enableRefresh = true,
            enableLoadMore = true
        )

        uiStateHelp = refreshLayout.createUiStateManager(onRetry = ::retry)

        recyclerView = contentView.findViewById(R.id.recyclerView);

        // The adapter survives view recreation, so each fragment instance creates it only once and
        // keeps its items.
        if (!::adapter.isInitialized) {
            adapter = ClassifyListAdapter(this::applyFilter)
        }
        val layoutManager = LinearLayoutManager(contentView.context)
        recyclerView.setupRecyclerView(
            layoutManager,
            adapter
        )

        topFixTitle = contentView.findViewById(R.id.list_fix_title)
        topFixTitle.visibility = View.GONE
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()
                    // The fixed title appears once the first visible position is past 0, so at
                    // position 3 it shows. It hides at 0, and at -1 when the list is empty.
                    if (firstVisibleItemPos > 0 && topFixTitle.visibility != View.VISIBLE) {
                        topFixTitle.visibility = View.VISIBLE
                    } else if (firstVisibleItemPos <= 0 && topFixTitle.visibility == View.VISIBLE) {
                        topFixTitle.visibility = View.GONE
                    }
                }
                // Any scroll closes the fast-filter overlay.
                filterViewFastLayout.visibility = View.GONE
            }
        });
        topFixTitle.setOnClickListener { showFastFilter() }

        //快速筛选
        filterViewFastLayout = contentView.findViewById(R.id.filter_view_fast_layout);
        filterViewFast = contentView.findViewById(R.id.filter_view_fast);
        // Picking a filter closes the overlay before the filter is applied.
        filterViewFast.setFilterChangeListener {
            filterViewFastLayout.visibility = View.GONE
            applyFilter(it)
        }
        filterViewFastLayout.visibility = View.GONE;
    }

    private fun showFastFilter() {
        // Scrolling is stopped first, because onScrolled would hide the overlay again right after
        // it is shown.
        recyclerView.stopScroll()
        filterViewFastLayout.visibility = View.VISIBLE;
        filterViewFast.bind(viewModel.filterModel);
    }

    private fun observeViewModel() {
        // Shared with the observer, which clears it after the first delivered value
        val init = Ref.BooleanRef()
        // The value is checked before observing, so a view model that already has data renders it
        // without a loading spinner or a fresh request.
        init.element = viewModel.refreshDataLive.value != null
        viewModel.refreshDataLive.observe(viewLifecycleOwner, RefreshObserver<RefreshData<List<BaseClassListModel>>?>(init, uiStateHelp, this))
        if (!init.element) {
            retry()
        }
    }


    fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.loadData()
    }

    fun onRefresh(refreshLayout: RefreshLayout) {
        // Passes true for a user pull, while retry passes false.
        viewModel.refresh(true)
    }


    override fun getTrackId(): String {
        // The track parameters are set from categoryId before the id is returned, and
        // isSpecialChannel chooses between the two ids.
        setTrackParams(viewModel.categoryId.toString())
        return if (viewModel.isSpecialChannel) "DF" else "DE"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // initView sits inside the creation lambda, so it runs only when that lambda is invoked.
        return stateViewBuilder.getOrCreateView {
            inflater.inflate(R.layout.fragment_classify_list, container, false).apply {
                initView(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Together with onDestroyView, exactly one of the two callbacks resets the state manager,
        // depending on whether the builder holds a view.
        if (stateViewBuilder.hasView()) {
            uiStateHelp.reset()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!stateViewBuilder.hasView()) {
            uiStateHelp.reset()
        }
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated hides the list, so this runs on the first resume after each view creation.
        // Observation therefore starts once per view, and later resumes skip it.
        if (recyclerView.visibility != View.VISIBLE) {
            recyclerView.visibility = View.VISIBLE
            observeViewModel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.visibility = View.GONE
        uiStateHelp.showLoading()
    }

    fun applyFilter(model: ClassListFilterModel) {
        // The filter header is shown in a loading state as the only item until new data arrives
        // from updateFilter.
        model.isLoading = true
        adapter.replaceAll(listOf(viewModel.filterModel))
        viewModel.updateFilter(model)
    }

}
