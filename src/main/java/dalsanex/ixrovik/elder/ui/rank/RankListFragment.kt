/*
 * Shows one ranking as a paged list, with an optional horizontal strip of time ranges above it.
 * Each request goes through loadData, which passes the fields rankId, rangeType and referId to
 * RemoteApi.observeRankPage. Each response stores its referId as the cursor for the next loadMore
 * and can rebuild the strip. Only the entity list reaches a ListObserver, which is kept in
 * disposables. A strip click changes rangeType and reloads from the start. rankId is read from the
 * arguments before super.onViewCreated runs, so any load the base class starts from there already
 * sees it.
 */
package dalsanex.ixrovik.elder.ui.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.elder.account2.RemoteApi
import app.elder.user.OnItemClickListener
import app.listing.ViewCache
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.base.simplerecycler.SimpleRecyclerFragment
import dalsanex.ixrovik.elder.ui.rank.model.RankItem
import dalsanex.ixrovik.elder.ui.rank.model.RankPageInfo
import ranking.RankItemAdapter
import ranking.TimeRankAdapter
import java.util.concurrent.TimeUnit
import uistate.EmptyViewConfig
import ui.state.EmptyStateView

class RankListFragment : SimpleRecyclerFragment<RankItem>(){

    private var timeAdapter: TimeRankAdapter? = null
    private lateinit var timeRecyclerView: RecyclerView

    /**
     * Filled from the "rankId" argument in onViewCreated, defaulting to 0, and sent with every
     * request.
     */
    private var rankId: Long = 0L
    /**
     * Starts at 0 and is changed only by a time-strip click, so later loads and loadMore keep the
     * chosen range.
     */
    private var rangeType = 0
    /**
     * Paging cursor overwritten by every response, including refreshes; only loadMore sends it
     * back.
     */
    private var referId = 0L
    /**
     * getType for a first load and for strip clicks; a refresh sends 256 and loadMore and retry
     * send 0.
     */
    private var defaultRangeType = 273

    companion object {
        fun newInstance(param: Long): RankListFragment {
            return RankListFragment().apply {
                arguments = bundleOf(
                    "rankId" to param
                )
            }
        }
    }

    private fun loadData(
        getType: Int = 0,
        isRefreshType: Boolean = false,
        isLoadMoreType: Boolean = false,
        referId: Long = 0,
        isInitTimeList: Boolean = false,
        delayload:Boolean = false
    ) {
        // The page size of 20 matches the count passed to observeRankPage.
        val observer = ListObserver<RankItem>(this, isRefreshType, isLoadMoreType, 20)
        // referId here is the parameter, not the field: it is 0 for every call except loadMore.
        var observable = RemoteApi.observeRankPage(getType, rankId, rangeType, referId, 20)
            .doOnNext {
                // Only the first non-refresh load passes isInitTimeList, so refreshes, paging and
                // strip clicks leave the header untouched.
                if (isInitTimeList)
                    initHeader(it.rangeType, it.timeRankList)
            }
            .doOnNext { this.referId = it.referId }
            .map { it.entityList }
        // Only the first non-refresh load sets delayload, postponing the subscription by one
        // second.
        if (delayload){
            observable = observable.delaySubscription(1, TimeUnit.SECONDS)
        }
        observable.subscribe(observer)

        disposables.add(observer)
    }

    private fun initHeader(rankType: Int, timeRankList: List<RankPageInfo.TimeRankList>?) {
        // The strip appears only when there are at least two ranges; a null list or a single range
        // hides it.
        if (timeRankList != null && timeRankList.size > 1) {
            timeRecyclerView.visibility = View.VISIBLE
            timeAdapter = TimeRankAdapter(timeRankList, object : OnItemClickListener<RankPageInfo.TimeRankList> {
                override fun onItemClick(position: Int, data: RankPageInfo.TimeRankList) {
                    // Set before reloading because observeRankPage reads this field. referId restarts
                    // at 0 and the header is left as is.
                    this@RankListFragment.rangeType = data.rangeType
                    timeAdapter?.setSelectType(data.rangeType)
                    // Reload from the start: no refresh or load-more flag, cursor 0, no header
                    // rebuild and no delay.
                    loadData(defaultRangeType, false, false, 0, false, false)
                }

            })
            timeRecyclerView.adapter = timeAdapter
            // Highlights the range reported by the response, which this method does not copy into
            // the rangeType field.
            timeAdapter!!.setSelectType(rankType)
        } else {
            timeRecyclerView.visibility = View.GONE
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        timeRecyclerView = rootView.findViewById(R.id.timeRecyclerView)
        timeRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    override fun loadMore() {
        // getType 0, continuing from the cursor stored by the previous response.
        loadData(0, false, true, referId, false, false)
    }

    override fun loadData(isRefresh: Boolean) {
        // For example, loadData(true) sends getType 256 with the refresh flag, cursor 0, no header
        // and no delay. loadData(false) sends 273 with the header rebuilt and a one-second delay.
        loadData(if (isRefresh) 256 else defaultRangeType, isRefresh, false, 0L, !isRefresh, !isRefresh)
    }
    override fun getTrackId(): String {
        return "DG"
    }

    private val viewBuilder = ViewCache()
     override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initView runs inside the block given to getOrCreateView, so it runs only when that block
        // inflates a new view.
        return viewBuilder.getOrCreateView {
            inflater.inflate(
                R.layout.fragment_rank_list,
                container, false
            ).also { rootView ->
                initView(rootView)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            rankId = it.getLong("rankId", 0)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun isLoadMoreEnabled(): Boolean = true

    override fun createAdapter(): BaseListAdapter<RankItem> {
       return RankItemAdapter()
    }

    override fun createLoadingStateStyle(): EmptyViewConfig {
        // Assumes the base style is an EmptyStateView; any other type makes this cast throw.
        return (super.createLoadingStateStyle() as EmptyStateView).apply {
            setRetryAction {
                uiStateHelp.showLoading()
                // A retry shows the loading state, then reloads with getType 0 and cursor 0,
                // without rebuilding the header and without delay.
                loadData(0, isRefreshType = false, isLoadMoreType = false, referId = 0, isInitTimeList = false)
            }
        }
    }
}
