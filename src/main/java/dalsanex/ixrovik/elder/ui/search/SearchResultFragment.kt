/*
 * Shows search results for the query held in an activity-scoped view model, and loads pages
 * through a fragment-scoped view model into a pull-to-load list. onCreateView builds the views,
 * the adapter and a UI state manager that includes a custom voice-loading state. onViewCreated
 * then attaches observers, so every lateinit view exists before any emission arrives. A new search
 * input goes to applySearchInput, which shows a loading state and starts a search or a refresh.
 * Each result emission ends the refresh or load-more, fills the adapter, and sets the count bar
 * and the shared loading flag.
 */
package dalsanex.ixrovik.elder.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.common.ex.finishLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.finishRefreshAndLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import dalsanex.ixrovik.elder.ui.common.ex.setupSmartRefresh
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.search.model.SearchInputData
import dalsanex.ixrovik.elder.ui.search.model.SearchResultModel
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchComViewModel
import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchResultViewModel
import dalsanex.ixrovik.elder.utils.startIntent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.util.ImageUtils
import ui.state.SearchLoadingStateView
import searchadapter.SearchResultAdapter
import app.track.fragment.TrackedFragment
import app.listing.UiStateManager
import app.listing.createUiStateManager

class SearchResultFragment : TrackedFragment() {

    private val searchViewModel: SearchComViewModel by activityViewModels()
    /**
     * This view model is scoped to the fragment, not its view, so loaded results and the last
     * keyword outlive onDestroyView and can be shown again without a new request.
     */
    private val resultViewModel: SearchResultViewModel by viewModels()

    private lateinit var searchResultCount: TextView
    private lateinit var searchResultCountLayout: View
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Wraps refreshLayout, and its currentState string drives the count bar logic in the result
     * observer.
     */
    private lateinit var uiStateHelp: UiStateManager

    private lateinit var adapter: SearchResultAdapter
    private lateinit var voiceLoadingState: SearchLoadingStateView

    override fun getTrackId(): String? {
        return "DI3"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search_result, container, false)
        initView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The manager belongs to the destroyed view, and initView replaces it on the next
        // onCreateView.
        uiStateHelp.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModels()
    }

    private fun observeViewModels() {
        // The value is read before observing because the decision below depends on whether input
        // already existed.
        val initialParam = searchViewModel.searchInput.value

        searchViewModel.searchInput.observe(viewLifecycleOwner) { param ->
            param?.let { applySearchInput(it) }
        }

        // With no input, the observer ignores the null value, so applySearchInput(null) must run
        // explicitly, and it takes the refresh path.
        var needApplyParamOnStart = initialParam == null

        // A new keyword invalidates the results kept by the view model
        if (!initialParam?.keyword.isNullOrEmpty() &&
            initialParam?.keyword != resultViewModel.keyword) {
            resultViewModel.clearRefreshData()
            needApplyParamOnStart = true
        }

        // Already loaded data is shown directly on the first emission
        var isFirstLoad = resultViewModel.refreshDataLive.value != null
        resultViewModel.refreshDataLive.observe(viewLifecycleOwner) {
            it?.let {
                if (it.isLoadMore) {
                    refreshLayout.finishLoadMore(it.hasMore, true)
                } else {
                    refreshLayout.finishRefreshAndLoadMore(it.hasMore, true)
                }

                // isFirstLoad is true only if data existed before observing, so cached totalData
                // is shown directly and the handleResult state logic is skipped.
                if (isFirstLoad && it.totalData != null) {
                    uiStateHelp.clearState()
                    adapter.replaceAll(it.totalData!!)
                } else {
                    // Later emissions let the state manager choose between content, empty, loading
                    // or error, and its callback fills the list only in the content case.
                    uiStateHelp.handleResult(it) { getData ->
                        adapter.replaceAll(getData.totalData!!)
                    }
                }

                val state = uiStateHelp.currentState
                // Example: state "error" sets the count to " 0 ", hides the bar and calls
                // setLoading(false). A null, "loading" or voice state shows the bar and calls
                // setLoading(true). "empty" also calls setLoading(true), but hides the bar.
                if (!state.isNullOrEmpty() && state != "empty" && state != "loading" && state != "VoiceLoadingState") {
                    searchResultCount.text = " 0 "
                    searchResultCountLayout.visibility = View.GONE
                    searchViewModel.setLoading(false)
                } else {
                    searchResultCountLayout.visibility = if (state != "empty") View.VISIBLE else View.GONE
                    searchViewModel.setLoading(true)
                }
                // From here on, every emission goes through handleResult.
                isFirstLoad = false
            }
        }

        resultViewModel.totalCount.observe(viewLifecycleOwner) {
            searchResultCount.setTextColor(
                MainApplication.application.resources.getColor(
                    if (it > 0) R.color.color_f39c11 else R.color.color_333332
                )
            )
            // For example, 12 gives the text " 12 " in color_f39c11, while 0 gives " 0 " in
            // color_333332.
            searchResultCount.text = " $it "
        }
        if (needApplyParamOnStart) {
            applySearchInput(initialParam)
        }
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // Asks the view model for the next page, and the result arrives through refreshDataLive
        // with isLoadMore set.
        resultViewModel.loadData()
    }

    private fun applySearchInput(input: SearchInputData?) {
        val fromVoice = input?.isFromVoice == true
        if (fromVoice) {
            // The custom state registered in initView replaces the standard loading view for voice
            // input.
            uiStateHelp.showState("VoiceLoadingState")
        } else {
            uiStateHelp.showLoading()
        }
        searchResultCountLayout.visibility = View.GONE

        val keyword = input?.keyword
        // A null keyword, from the retry callback or from missing input, calls refresh(false)
        // instead of starting a new search.
        if (keyword != null) {
            voiceLoadingState.setKeyWord(keyword)
            resultViewModel.search(keyword)
            setTrackParams(keyword)
        } else {
            resultViewModel.refresh(false)
        }
    }

    private fun initView(view: View) {
        searchViewModel.keyWordLiveData.value = getString(R.string.search)

        searchResultCount = view.findViewById(R.id.search_result_count)
        searchResultCountLayout = view.findViewById(R.id.search_result_count_layout)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setupSmartRefresh(
            onLoadMore = this::onLoadMore,
            autoLoadMore = false,
        )

        recyclerView = view.findViewById(R.id.recyclerView)

        // The adapter outlives view recreation because the fragment instance persists, so the new
        // RecyclerView reuses the same adapter and its items.
        if (!::adapter.isInitialized) {
            adapter = SearchResultAdapter { itemData: SearchResultModel ->
                activity?.let { activity ->
                    ResourceDetailsActivity.createIntent(activity, itemData.id, itemData.name).startIntent(activity)
                }
            }
        }
        recyclerView.setupRecyclerView(
            layoutManager = LinearLayoutManager(view.context),
            adapter = adapter,
        )

        val defaultKeyword = searchViewModel.searchInput.value?.keyword.orEmpty()
        // The view is built with the current keyword, and setKeyWord in applySearchInput updates
        // it for later searches.
        voiceLoadingState = SearchLoadingStateView(defaultKeyword)

        uiStateHelp = refreshLayout.createUiStateManager(
            customStates = mapOf("VoiceLoadingState" to voiceLoadingState),
            onRetry = { applySearchInput(null) },
        )

        recyclerView.addOnScrollListener(ScrollPauseListener(view))
    }

    /**
     * Keeps the root view only to obtain a Context for each scroll-state change.
     */
    class ScrollPauseListener(private val view: View) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Dragging or settling pauses image loading; returning to idle resumes it.
            view.context?.let { ImageUtils.updateImageLoading(it, newState == RecyclerView.SCROLL_STATE_IDLE, recyclerView) }
        }
    }

    companion object Factory {
        fun newInstance(): SearchResultFragment {
            // The arguments bundle is empty because the fragment reads its query from the shared
            // view model.
            return SearchResultFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
