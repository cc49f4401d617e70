/*
 * Shows a home tab of stack room entries in a six-span grid and routes taps by entry type. The
 * base fragment receives the view model class, adapter, item decoration and layout manager from
 * these overrides, with load-more turned off. Radio entries open MediaPlayerActivity with a scene
 * transition when a network is present, and Classify entries jump through PublishJumper with
 * arguments built by StackRoomDirections.
 */
package dalsanex.ixrovik.elder.ui.stackroom

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.jump.PublishJumper
import app.stackroom.viewmodel.StackRoomViewModel
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.StackRoomModel
import dalsanex.ixrovik.elder.model.StackRoomType
import dalsanex.ixrovik.elder.ui.base.BaseHomeFragment
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.ui.stackroom.adapter.StackRoomAdapter
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import kotlin.reflect.KClass
import spacing.SpaceItemDecoration

/**
 * 内容栈房
 */
class StackRoomFragment : BaseHomeFragment<StackRoomModel>() {

    /**
     * Created lazily so the adapter and its click lambda are built once; taps on positions with no
     * item, or on types other than Radio and Classify, do nothing.
     */
    private val contentAdapter by lazy {
        StackRoomAdapter { adapter, position ->
            val item = adapter.getItemOrNull(position)
            if (item != null) {
                // Despite its name this holds the Fragment; context.context below is its possibly
                // null Context, and activity may also be null, in which case nothing launches.
                val context: Fragment = this@StackRoomFragment
                if (item.type == StackRoomType.Radio) {
                    val connected = NetworkUtils.isNetworkConnected(context.context)
                    if (!connected) {
                        MessageToast.showMessage(MainApplication.application, "无网络")
                    } else {
                        // A Radio entry without a label passes -1 as its label id, whereas the
                        // Classify branch falls back to 0.
                        val labelId = item.label?.labelTypeId ?: -1
                        context.activity?.let { act ->
                            val bundle = MediaPlayerActivity.buildRadioLabelArgs(labelId)
                            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(act)
                            val intent = Intent(act, MediaPlayerActivity::class.java)
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            intent.putExtra("isRunTransition", true)
                            ContextCompat.startActivity(act, intent, compat.toBundle())
                        }
                    }
                } else if (item.type == StackRoomType.Classify) {
                    context.activity?.let { act ->
                        PublishJumper.jumpWithBundle(act, 107) {
                            putAll(StackRoomDirections.toClassify(item.label?.labelTypeId ?: 0).arguments)
                        }
                    }
                }
            }
        }
    }

    override fun getTitleContent(): Int =
        R.string.home_title_stack_room

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun getTrackId(): String = "DA"

    override fun getAdapter(): BaseListAdapter<StackRoomModel> = contentAdapter

    override fun getViewModelClass(): KClass<out BaseRefreshViewModel<StackRoomModel>> = StackRoomViewModel::class

    /**
     * Spacing uses dimen_12 horizontally and between rows and dimen_16 at the top edge; caching is
     * enabled on the decoration.
     */
    override fun getItemDecoration() = SpaceItemDecoration
        .withSpaceHorizontal(MainApplication.application.resources.getDimensionPixelSize(R.dimen.dimen_12)).apply {
            setTopEdgeSpace(MainApplication.application.resources.getDimensionPixelSize(R.dimen.dimen_16))
            setVerticalSpace(MainApplication.application.resources.getDimensionPixelSize(R.dimen.dimen_12))
            setCacheEnabled(true)
        }

    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(context, 6).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Spans per view type out of 6: type 0 fills a row, type 1 takes 2 so three fit per
            // row, and any other type takes 3 so two fit per row.
            override fun getSpanSize(position: Int): Int = when(this@StackRoomFragment.getAdapter().getItemViewType(position)) {
                0 -> 6
                1 -> 2
                else -> 3
            }
        }
    }

    override fun isLoadMoreEnabled(): Boolean =
        false
}
