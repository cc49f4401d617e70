/*
 * Shows the featured home list on top of BaseHomeFragment. Its overrides supply the title, the
 * track id, the adapter, the layout manager, the page background color, the footer and
 * FeaturedViewModel as the view model class. Tapping an entity opens its detail screen with the
 * entity's id and name. Tapping a module's more link passes the module's pt to PublishJumper.
 * After the view is created, the refresh layout is painted with the page background color. A
 * scroll listener then picks white or that color, depending on whether the first item is still
 * fully visible.
 */
package dalsanex.ixrovik.elder.ui.featured

import app.adapter.BaseListAdapter
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.base.BaseHomeFragment
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.featured.model.BaseFeaturedModel
import dalsanex.ixrovik.elder.utils.startIntent
import dalsanex.ixrovik.elder.view.RecommendFooter
import featured.FeaturedAdapter
import app.jump.PublishJumper
import kotlin.reflect.KClass
import com.scwang.smart.refresh.layout.api.RefreshFooter
import featured.viewmodel.FeaturedViewModel

/**
 * 精选页面
 */
class FeaturedFragment : BaseHomeFragment<BaseFeaturedModel>() {

    /**
     * The adapter and its click lambdas are built on the first getAdapter call. Both listeners do
     * nothing when the fragment has no activity.
     */
    private val contentAdapterLazy = lazy {
        FeaturedAdapter(
            entityClickListener = { _, itemData, _ ->
                activity?.let {
                    ResourceDetailsActivity.factory.createIntent(
                        it,
                        itemData.entityId,
                        itemData.name
                    ).startIntent(it)
                }
            },
            moduleClickListener = { _, moreData, _ ->
                activity?.let {
                    PublishJumper.jump(it, moreData.pt)
                }
            },
        )
    }

    /**
     * 第一项滑出后背景切换为白色，否则恢复页面背景色
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The as? cast gives null for any other layout manager, so the listener then does
            // nothing.
            val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
            linearLayoutManager?.apply {
                setBackgroundColorRes(
                    if (findFirstCompletelyVisibleItemPosition() > 0) {
                        R.color.white
                    } else {
                        getBackgroundColor()
                    }
                )

            }
        }
    }

    override fun getTitleContent() = R.string.featured_title

    override fun getTrackId() = "DC"

    override fun isLoadMoreEnabled() = true

    override fun getAdapter(): BaseListAdapter<BaseFeaturedModel> {
        return contentAdapterLazy.value
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun getBackgroundColor(): Int {
        return R.color.color_F4F3F2
    }

    override fun getRefreshFooter(): RefreshFooter? {
        // Returns null when the fragment has no context, so no footer is created then.
        return context?.let { RecommendFooter(it) }
    }

    override fun getViewModelClass(): KClass<out BaseRefreshViewModel<BaseFeaturedModel>> =
        FeaturedViewModel::class

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the footer following the content once there is no more data to load.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        // The application context resolves the color resource, so this lookup does not depend on
        // the fragment's context.
        refreshLayout.setBackgroundColor(
            ContextCompat.getColor(
                MainApplication.getApplication(),
                getBackgroundColor()
            )
        )
        // Removing the listener first means it stays registered only once if this runs again on
        // the same RecyclerView.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }
}
