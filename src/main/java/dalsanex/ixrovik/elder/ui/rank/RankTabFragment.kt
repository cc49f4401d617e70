/*
 * Ranking screen that fetches the list of ranking tabs and shows the selected one as a child
 * RankListFragment in fragment_container. onCreateView inflates the layout through ViewCache.
 * initView wires the title bar, the vertical tab list and a UiStateManager whose callback reruns
 * loadData. onViewCreated then calls loadData. A successful response builds the tab adapter,
 * settles which tab is selected and shows that tab's list. A tab click repeats the
 * highlight-and-show step for the clicked id. The pending tab request is disposed in
 * onDestroyView.
 */
package dalsanex.ixrovik.elder.ui.rank

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.elder.account2.RemoteApi
import app.elder.user.OnItemClickListener
import app.listing.UiStateManager
import app.listing.ViewCache
import app.listing.createUiStateManager
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.rank.model.RankTabInfo
import dalsanex.ixrovik.elder.ui.search.SearchActivity
import dalsanex.ixrovik.elder.utils.startIntent
import dalsanex.ixrovik.elder.view.TitleBarView
import io.reactivex.disposables.Disposable
import ranking.RankTabAdapter

class RankTabFragment: TrackedFragment(), OnItemClickListener<RankTabInfo.RankTabItem> {
    private lateinit var uiBindHelp: UiStateManager
    private var tabAdapter: RankTabAdapter? = null
    private lateinit var tabRecyclerView: RecyclerView
    /**
     * 0 until a tab list arrives. It is not reset when the tabs are fetched again, so
     * initDefaultFragment can keep the earlier choice.
     */
    private var selectedRankId = 0L

    private var tabsRequest: Disposable? = null

    private fun loadData() {
        uiBindHelp.showState("loading")
        // The subscription is kept so onDestroyView can cancel it.
        tabsRequest = RemoteApi.observeRankTabs().subscribe({
            uiBindHelp.clearState()
            // An empty list stops here, which matters because initDefaultFragment reads
            // channelList[0].
            if (it.isEmpty()) uiBindHelp.showState("empty") else createTabFragment(it)
        }, {
            uiBindHelp.clearState()
            uiBindHelp.showState("error")
        })
    }

    private fun createTabFragment(channelList: List<RankTabInfo.RankTabItem>) {
        tabAdapter = RankTabAdapter(channelList, this)
        tabRecyclerView.adapter = tabAdapter
        // The selection must be settled before the highlight and the child fragment below use
        // selectedRankId.
        initDefaultFragment(channelList)
        tabAdapter?.setSelectType(selectedRankId)
        showTabFragment(selectedRankId)
    }

    private val viewBuilder = ViewCache()

    private fun initView(view: View) {
        val contentLayout = view.findViewById<View>(R.id.contentLayout)
        val titleBarView = view.findViewById<TitleBarView>(R.id.title_bar_view)
        titleBarView.setRightClickListener {
            context?.let {
                Intent(it, SearchActivity::class.java).startIntent(it)
            }
        }
        titleBarView.setLeftClickListener {
            activity?.onBackPressed()
        }
        titleBarView.setLeftClickIVListener {
            activity?.onBackPressed()
        }
        titleBarView.setRightIconColorFilter(Color.parseColor("#333332"))
        tabRecyclerView = view.findViewById<RecyclerView>(R.id.tabRecyclerView)
        tabRecyclerView.layoutManager = LinearLayoutManager(context)

        // The block passed here calls loadData again, so the state views can start a new fetch.
        uiBindHelp = contentLayout.createUiStateManager {
            loadData()
        }
    }

    // Keeps the current selection if it is still listed, otherwise falls back to the first tab.
    private fun initDefaultFragment(channelList: List<RankTabInfo.RankTabItem>) {
        for (item in channelList) {
            if (selectedRankId == item.rankId) {
                return
            }
        }
        // Example: with selectedRankId 0 and tabs 5 and 7, it becomes 5. If it was already 7, the
        // loop returns early and it stays 7.
        selectedRankId = channelList[0].rankId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return viewBuilder.getOrCreateView {
            inflater.inflate(
                R.layout.fragment_rank_tab,
                container, false
            ).also { rootView ->
                initView(rootView)
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    override fun onDestroyView() {
        // Disposing stops the callbacks from touching uiBindHelp or the tab list after the view is
        // gone.
        tabsRequest?.dispose()
        tabsRequest = null
        super.onDestroyView()
    }

    override fun getTrackId(): String {
        return "DG"
    }

    override fun onItemClick(position: Int, data: RankTabInfo.RankTabItem) {
        // The field is updated first so that a later tab reload keeps this choice.
        selectedRankId = data.rankId
        tabAdapter?.setSelectType(data.rankId)
        showTabFragment(data.rankId)
    }

    private fun showTabFragment(rankId: Long) {
        // Each call creates a new RankListFragment, even for the id already shown.
        // commitAllowingStateLoss lets this commit after state is saved, at the cost of the change
        // being dropped if the state is restored.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, RankListFragment.newInstance(rankId))
            .commitAllowingStateLoss()
    }
}
