/*
 * Feeds a RecyclerView with one filter header at position 0, followed by entity cards.
 * getItemViewType picks the header type only for position 0, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder binds a holder only when the item at that position has the
 * model type the holder expects. Tapping an entity card opens a details screen. The header passes
 * filter changes to filterListener and shows an empty or loading state when no item follows it.
 */
package app.classify.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.classify.adapter.ClassifyItemType
import dalsanex.ixrovik.elder.ui.classify.model.BaseClassListModel
import dalsanex.ixrovik.elder.ui.classify.model.ClassListFilterModel
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyEntityModel
import dalsanex.ixrovik.elder.ui.classify.view.ClassifyFilterView
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.utils.RoundCornerTransformation
import dalsanex.ixrovik.elder.utils.containsType4Tag
import dalsanex.ixrovik.elder.utils.formatCount
import dalsanex.ixrovik.elder.utils.multiTransform
import dalsanex.ixrovik.elder.utils.startIntent
import dalsanex.ixrovik.elder.utils.toBitmapTransform
import dalsanex.ixrovik.elder.utils.toCoverUrl
import dalsanex.ixrovik.elder.utils.toThumbnailUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

internal class ClassifyListAdapter(val filterListener: (ClassListFilterModel) -> Unit) :
    BaseListAdapter<BaseClassListModel>() {

    /**
     * Read once per adapter from the application's resources, then passed to
     * RoundCornerTransformation for every cover.
     */
    @Suppress("PrivatePropertyName")
    private val SPACING =
        MainApplication.application.resources.getDimension(R.dimen.dimen_4)

    /**
     * The type depends only on position, so the model at index 0 must be a ClassListFilterModel;
     * any other model there is left unbound by onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) ClassifyItemType.FilterHead.ordinal else ClassifyItemType.Item.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EntityHolder -> {
                // A null item, or one of the wrong model type, returns early and leaves the
                // recycled view showing its previous content.
                holder.bind(getItemOrNull(position) as? ClassifyEntityModel ?: return)
            }

            is FilterHeadHolder -> {
                holder.bind(getItemOrNull(position) as? ClassListFilterModel ?: return)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ClassifyItemType.FilterHead.ordinal) {
            FilterHeadHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.classify_list_head,
                    parent,
                    false
                )
            )
        } else {
            EntityHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_classify_entity, parent, false)
            )
        }
    }

    inner class EntityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val covertView: ImageView = itemView.findViewById(R.id.cover)
        private val vipLabelView: ImageView = itemView.findViewById(R.id.vip_label_icon)
        private val nameView: TextView = itemView.findViewById(R.id.name)
        private val descView: TextView = itemView.findViewById(R.id.desc)
        private val playCountView: TextView = itemView.findViewById(R.id.play_count)

        init {
            // The item is looked up by adapterPosition when the click happens rather than captured
            // in bind, so a recycled holder opens whatever it shows now; nothing happens if that
            // item is not a ClassifyEntityModel.
            itemView.setOnClickListener {
                (getItemOrNull(adapterPosition) as? ClassifyEntityModel)?.let { item ->
                    itemView.context?.let {
                        ResourceDetailsActivity.createIntent(
                            it,
                            item.entityId,
                            item.name
                        ).startIntent(it)
                    }
                }
            }
        }

        fun bind(item: ClassifyEntityModel) {
            // One tag check decides both the cover URL variant (cover versus thumbnail) and
            // whether the VIP label is visible.
            val type4Tag = item.tags.containsType4Tag()
            Glide.with(covertView.context).load(
                if (type4Tag) item.cover?.toCoverUrl() else item.cover?.toThumbnailUrl()
            ).placeholder(R.drawable.ic_default_book_cover_round4)
                .apply(multiTransform(CenterCrop(), RoundCornerTransformation(SPACING)).toBitmapTransform())
                .into(covertView)

            nameView.text = item.name?.trim()
            // The first non-empty text wins, in the order shortRecReason, recReason, desc; for
            // example, shortRecReason "" and recReason "Good" shows "Good", and if all three are
            // empty the view gets "" rather than null.
            val desc = when {
                !item.shortRecReason.isNullOrEmpty() -> item.shortRecReason
                !item.recReason.isNullOrEmpty() -> item.recReason
                !item.desc.isNullOrEmpty() -> item.desc
                else -> null
            }
            descView.text = desc?.trim() ?: ""
            // play goes through formatCount and is followed by a fixed suffix.
            playCountView.text = "${item.play.toDouble().formatCount()}次播放"

            vipLabelView.visibility = if (type4Tag) View.VISIBLE else View.GONE
        }
    }

    inner class FilterHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val filterView: ClassifyFilterView = itemView.findViewById(R.id.filter_view)
        private val emptyView: View = itemView.findViewById(R.id.state_empty)
        private val loadingView: View = itemView.findViewById(R.id.state_loading)

        init {
            // Registered once when the holder is created, so rebinding never adds more listeners.
            filterView.setFilterChangeListener(filterListener)
        }

        fun bind(item: ClassListFilterModel) {
            filterView.bind(item)

            // Index 1 is the first entity card; when it is missing, the header itself shows the
            // loading or empty state.
            if (getItemOrNull(1) == null) {
                // 空状态或加载状态
                if (item.isLoading) {
                    emptyView.isVisible = false
                    loadingView.isVisible = true
                    // The early return keeps the loading view visible; every other path falls
                    // through and hides it below.
                    return
                } else {
                    emptyView.isVisible = true
                }
            } else {
                emptyView.isVisible = false
            }

            loadingView.isVisible = false
        }
    }
}
