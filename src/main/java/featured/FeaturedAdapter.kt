/*
 * Renders a featured feed in a RecyclerView with three row kinds: module rows with a title, a
 * "more" link and up to three entity cards; title rows; and single entity rows that also show a
 * play count. getItemViewType returns the FeaturedModelType ordinal, onCreateViewHolder maps it to
 * a layout and holder, and onBindViewHolder casts the item back to the model that holder expects.
 * Card rendering is shared through EntityCardHolder, which wraps a card view rather than being a
 * ViewHolder. Clicks look the item up by adapterPosition at click time and hand it to the optional
 * entityClickListener or moduleClickListener.
 */
package featured

import app.adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.model.TagItem
import dalsanex.ixrovik.elder.ui.featured.model.BaseFeaturedModel
import dalsanex.ixrovik.elder.ui.featured.model.FeaturedEntityModel
import dalsanex.ixrovik.elder.ui.featured.model.FeaturedEntityTitleModel
import dalsanex.ixrovik.elder.ui.featured.model.FeaturedModelType
import dalsanex.ixrovik.elder.ui.featured.model.FeaturedModuleModel
import dalsanex.ixrovik.elder.utils.RoundedCornersWithBorderTransformation
import dalsanex.ixrovik.elder.utils.formatCount
import dalsanex.ixrovik.elder.utils.multiTransform
import dalsanex.ixrovik.elder.utils.toBitmapTransform
import dalsanex.ixrovik.elder.utils.toCoverUrl
import dalsanex.ixrovik.elder.utils.toThumbnailUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class FeaturedAdapter(
    var entityClickListener: ((FeaturedAdapter, BaseEntityModel, Int) -> Unit)? = null,
    var moduleClickListener: ((FeaturedAdapter, FeaturedModuleModel, Int) -> Unit)? = null
) :
    BaseListAdapter<BaseFeaturedModel>() {

    /**
     * getDimension returns a float in pixels, which is handed to the rounded-corner transformation
     * below.
     */
    private val itemPadding = MainApplication.application.resources.getDimension(R.dimen.dimen_4)
    /**
     * Built once and reused for every cover load; the crop runs first, so corners and border are
     * applied to the already cropped bitmap.
     */
    private val requestOptions =
        multiTransform(
            CenterCrop(),
            RoundedCornersWithBorderTransformation(itemPadding)
        ).toBitmapTransform()

    override fun getItemViewType(position: Int): Int {
        // Both this method and onCreateViewHolder rely on the enum ordinal, so reordering
        // FeaturedModelType changes view type numbers on both sides together.
        return getItem(position).itemType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the item at the position is not the model type the holder expects, the cast yields
        // null and the recycled holder keeps its previous content.
        when (holder) {
            is FeaturedModuleViewHolder -> {
                (getItemOrNull(position) as? FeaturedModuleModel)?.let {
                    holder.bind(it)
                }
            }

            is FeaturedTitleViewHolder -> {
                (getItemOrNull(position) as? FeaturedEntityTitleModel)?.let {
                    holder.bind(it)
                }
            }

            is FeaturedEntityViewHolder -> {
                (getItemOrNull(position) as? FeaturedEntityModel)?.let {
                    holder.bind(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than Module or EntityTitle, including unknown ordinals, gets the single
        // entity layout.
        when (viewType) {
            FeaturedModelType.Module.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_featured_module, parent, false)
                return FeaturedModuleViewHolder(view)
            }

            FeaturedModelType.EntityTitle.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_recommend_entity_title, parent, false)
                return FeaturedTitleViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_resource_entity, parent, false)
                return FeaturedEntityViewHolder(view)
            }
        }
    }

    /**
     * A plain helper, not a ViewHolder, so the same binding serves the three card slots in a
     * module row and the single card in an entity row; rootView stays public so owners can set
     * clicks and visibility on the card.
     */
    private open inner class EntityCardHolder(rootView: View) {
        // 这些引用直接指向卡片视图中的各个 UI 组件
        private val coverImageView: ImageView = rootView.findViewById(R.id.cover)
        private val vipLabelImageView: ImageView = rootView.findViewById(R.id.vip_label_icon)
        private val nameTextView: TextView = rootView.findViewById(R.id.name)
        public val rootView: View = rootView

        /**
         * True only when at least one non-null tag has type 4; a null or empty list gives false.
         */
        private fun isVipEntity(tags: List<TagItem?>?): Boolean {
            if (tags.isNullOrEmpty()) return false
            return tags.any { it?.type == 4 }
        }

        open fun bind(itemData: BaseEntityModel) {
            // VIP entities load through toCoverUrl, others through toThumbnailUrl; a null cover
            // passes null to load.
            val isVip = isVipEntity(itemData.tags)
            Glide.with(coverImageView.context)
                .load(
                    itemData.cover?.let { if (isVip) it.toCoverUrl() else it.toThumbnailUrl() }
                )
                .placeholder(R.drawable.ic_default_book_cover_round4)
                .apply(requestOptions)
                .into(coverImageView)

            nameTextView.text = itemData.name?.trim()
            // Set on every bind because recycled views would otherwise keep the label state of the
            // previous item.
            vipLabelImageView.visibility = if (isVipEntity(itemData.tags)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Extends the shared card with a play count, reading the context from the inherited rootView.
     */
    private inner class EntityCardWithCountHolder(itemRoot: View) : EntityCardHolder(itemRoot) {
        private val playCountTextView: TextView = itemRoot.findViewById(R.id.play_count)
        override fun bind(itemData: BaseEntityModel) {
            super.bind(itemData)

            // The play count is formatted with formatCount and inserted into the
            // resource_detail_play_count string.
            playCountTextView.text =
                rootView.context.getString(
                    R.string.resource_detail_play_count,
                    itemData.play.toDouble().formatCount()
                )
        }
    }

    private inner class FeaturedTitleViewHolder(itemRoot: View) :
        RecyclerView.ViewHolder(itemRoot) {
        private val titleTextView: TextView = itemRoot.findViewById(R.id.entity_title)

        fun bind(itemData: FeaturedEntityTitleModel) {
            titleTextView.text = itemData.titleName
        }
    }

    private inner class FeaturedEntityViewHolder(itemRoot: View) :
        RecyclerView.ViewHolder(itemRoot) {

        /**
         * Only the horizontal padding is replaced, in whole pixels from getDimensionPixelSize; top
         * and bottom keep the layout's values.
         */
        init {
            val padding =
                MainApplication.application.resources.getDimensionPixelSize(R.dimen.dimen_10)
            itemRoot.setPadding(
                padding,
                itemRoot.paddingTop,
                padding,
                itemRoot.paddingBottom
            )
            // The position is read when the click happens, so the click reports whatever item now
            // sits there; if that item is not a FeaturedEntityModel, nothing is reported.
            itemRoot.setOnClickListener {
                val itemData =
                    this@FeaturedAdapter.getItemOrNull(adapterPosition) as? FeaturedEntityModel
                        ?: return@setOnClickListener
                entityClickListener?.invoke(this@FeaturedAdapter, itemData, adapterPosition)
            }
        }

        /**
         * The adapter_resource_entity layout must contain a play_count view, because the non-null
         * TextView field is filled when the holder is created.
         */
        private val entityCardHolder = EntityCardWithCountHolder(itemRoot)

        fun bind(itemData: FeaturedEntityModel) {
            entityCardHolder.bind(itemData)
        }
    }

    private inner class FeaturedModuleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val moduleTitleTextView: TextView = itemView.findViewById(R.id.module_title)
        private val moduleMoreTextView: TextView = itemView.findViewById(R.id.module_more)
        private val moduleMoreClickView: View = itemView.findViewById(R.id.module_more_click)
        /**
         * The layout's initial label and description are captured once, so a recycled row whose
         * module lacks ptName falls back to them instead of showing another module's label.
         */
        private val defaultMoreText: CharSequence? = moduleMoreTextView.text
        private val defaultMoreDescription: CharSequence? = moduleMoreClickView.contentDescription


        /**
         * Three fixed card slots; a module row never shows more than the first three entities.
         */
        private val firstEntityHolder =
            EntityCardHolder(itemView.findViewById(R.id.module_entity_1))
        private val secondEntityHolder =
            EntityCardHolder(itemView.findViewById(R.id.module_entity_2))
        private val thirdEntityHolder =
            EntityCardHolder(itemView.findViewById(R.id.module_entity_3))

        init {
            // Each slot reports the entity at its own index (0, 1, 2); bind makes a card visible
            // only after finding a non-null element at that index.
            firstEntityHolder.rootView.setOnClickListener {
                val itemData =
                    this@FeaturedAdapter.getItemOrNull(adapterPosition) as? FeaturedModuleModel
                        ?: return@setOnClickListener
                entityClickListener?.invoke(
                    this@FeaturedAdapter,
                    itemData.entityList!![0],
                    adapterPosition
                )
            }
            secondEntityHolder.rootView.setOnClickListener {
                val itemData =
                    this@FeaturedAdapter.getItemOrNull(adapterPosition) as? FeaturedModuleModel
                        ?: return@setOnClickListener
                entityClickListener?.invoke(
                    this@FeaturedAdapter,
                    itemData.entityList!![1],
                    adapterPosition
                )
            }
            thirdEntityHolder.rootView.setOnClickListener {
                val itemData =
                    this@FeaturedAdapter.getItemOrNull(adapterPosition) as? FeaturedModuleModel
                        ?: return@setOnClickListener
                entityClickListener?.invoke(
                    this@FeaturedAdapter,
                    itemData.entityList!![2],
                    adapterPosition
                )
            }
            // The "more" click reports the whole module rather than an entity.
            moduleMoreClickView.setOnClickListener {
                val itemData =
                    this@FeaturedAdapter.getItemOrNull(adapterPosition) as? FeaturedModuleModel
                        ?: return@setOnClickListener
                moduleClickListener?.invoke(this@FeaturedAdapter, itemData, adapterPosition)
            }

        }

        fun bind(itemData: FeaturedModuleModel) {
            moduleTitleTextView.text = itemData.moduleName
            // getOrNull covers a null list, a short list and a null element alike; with two
            // entities, for example, the third slot is set to GONE.
            if (itemData.entityList?.getOrNull(0) == null) {
                firstEntityHolder.rootView.visibility = View.GONE
            } else {
                firstEntityHolder.rootView.visibility = View.VISIBLE
                firstEntityHolder.bind(itemData.entityList!![0])
            }
            if (itemData.entityList?.getOrNull(1) == null) {
                secondEntityHolder.rootView.visibility = View.GONE
            } else {
                secondEntityHolder.rootView.visibility = View.VISIBLE
                secondEntityHolder.bind(itemData.entityList!![1])
            }
            if (itemData.entityList?.getOrNull(2) == null) {
                thirdEntityHolder.rootView.visibility = View.GONE
            } else {
                thirdEntityHolder.rootView.visibility = View.VISIBLE
                thirdEntityHolder.bind(itemData.entityList!![2])
            }
            // A null ptName falls back to the captured layout defaults for both the text and the
            // accessibility description.
            moduleMoreTextView.text = itemData.ptName ?: defaultMoreText
            moduleMoreClickView.contentDescription = itemData.ptName ?: defaultMoreDescription
        }
    }
}
