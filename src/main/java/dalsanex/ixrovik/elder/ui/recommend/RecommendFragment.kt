/*
 * A home tab that lists recommendations on top of BaseHomeFragment, which drives the list through
 * these overrides: title, adapter, linear layout manager, view model class, footer and enabled
 * load-more. After the base setup in onViewCreated, it lets the footer follow when there is no
 * more data, listens to RefreshEventBus for external refresh requests, and swaps the background as
 * the list scrolls. Tapping an item opens ResourceDetailsActivity with the item's entityId and
 * name.
 */
package dalsanex.ixrovik.elder.ui.recommend

import recommend.adapter.RecommendAdapter
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.base.BaseHomeFragment
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.recommend.model.BaseRecommendModel
import dalsanex.ixrovik.elder.utils.startIntent
import dalsanex.ixrovik.elder.view.RecommendFooter
import event.RefreshEventBus
import com.scwang.smart.refresh.layout.api.RefreshFooter
import kotlin.reflect.KClass
import app.adapter.BaseListAdapter
import app.recommend.viewmodel.RecommendViewModel

class RecommendFragment : BaseHomeFragment<BaseRecommendModel>() {
    /**
     * Lazy, so one adapter is built per fragment instance and reused when the view is recreated.
     */
    private val contentAdapter by lazy {
        RecommendAdapter { _, data, _ ->
            activity?.apply {
                ResourceDetailsActivity.factory.createIntent(
                    this,
                    data.entityId,
                    data.name
                ).startIntent(this)
            }
        }
    }

    override fun getTitleContent(): Int {
        return R.string.home_title_recommend
    }

    override fun getAdapter(): BaseListAdapter<BaseRecommendModel> {
        return contentAdapter
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun getViewModelClass(): KClass<out BaseRefreshViewModel<BaseRecommendModel>> {
        return RecommendViewModel::class
    }

    override fun getTrackId(): String {
        return "DB"
    }

    override fun getRefreshFooter(): RefreshFooter? {
        // Null when the fragment has no context.
        return context?.let { RecommendFooter(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        observeRefreshEvent()
        refreshLayout.setBackgroundColor(
            ContextCompat.getColor(
                MainApplication.application,
                getBackgroundColor()
            )
        )

        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun getBackgroundColor(): Int {
        return R.color.color_F4F3F2
    }

    override fun isLoadMoreEnabled(): Boolean = true

    /**
     * Uses the same rule as the daily screen. If the first fully visible index is above 0, the
     * background is white. At 0 or -1 it falls back to getBackgroundColor.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.apply {
                if (findFirstCompletelyVisibleItemPosition() > 0) {
                    setBackgroundColorRes(R.color.white)
                } else {
                    setBackgroundColorRes(getBackgroundColor())
                }
            }
        }
    }

    private fun observeRefreshEvent() {
        // A non-null event triggers refresh(true). Posting null afterwards consumes the event, so
        // the latest value is not handled again when a new view observes. The null itself is
        // ignored by the it?.apply guard, so no loop occurs.
        RefreshEventBus.refreshEvent().observe(viewLifecycleOwner, Observer<Boolean> {
            it?.apply {
                viewModel.refresh(true)
                RefreshEventBus.refreshEvent().postValue(null)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
