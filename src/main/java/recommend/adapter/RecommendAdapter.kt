/*
 * Shows a mixed recommendation list in a RecyclerView, choosing one of three row layouts from each
 * item's itemType. getItemViewType returns the enum ordinal, and onCreateViewHolder maps that
 * ordinal back to a layout. onBindViewHolder binds a row only when both the holder class and the
 * item's model class match, so a mismatched pair leaves the row unbound instead of failing. Taps
 * on book cards go to the optional entityListener with the adapter, the model and the row's
 * adapter position, while a module's more link opens a page through PublishJumper.
 */
package recommend.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.jump.PublishJumper
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.ui.recommend.model.BaseRecommendModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendEntityModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendEntityTitleModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendModelType
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendModuleModel
import ui.BookCardHolder

/**
 * When entityListener is null, taps on cards are ignored; otherwise it receives this adapter, the
 * tapped entity and the adapter position of the row that holds it.
 */
class RecommendAdapter(
        val entityListener: ((RecommendAdapter, BaseEntityModel, Int) -> Unit)? = null
) : BaseListAdapter<BaseRecommendModel>() {

    /**
     * The ordinal ties view types to the declaration order of RecommendModelType;
     * onCreateViewHolder compares against the same ordinals, so the two stay in step if the enum
     * is reordered.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ModuleViewHolder -> (getItemOrNull(position) as? RecommendModuleModel)?.run { holder.bindModule(this) }
            is EntityTitleViewHolder -> (getItemOrNull(position) as? RecommendEntityTitleModel)?.run { holder.bindTitle(this) }
            is EntityViewHolder -> (getItemOrNull(position) as? RecommendEntityModel)?.run { holder.bindEntity(this) }
        }
    }

    /**
     * Module and EntityTitle get their own layouts, and any other ordinal falls through to the
     * resource entity layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == RecommendModelType.Module.ordinal -> ModuleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_recommend_module, parent, false))
            viewType == RecommendModelType.EntityTitle.ordinal -> EntityTitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_recommend_entity_title, parent, false))
            else -> EntityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_resource_entity, parent, false))
        }
    }

    /**
     * 资源精选模块 ViewHolder
     */
    private inner class ModuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.module_title)
        private val moreView: TextView = itemView.findViewById(R.id.module_more)
        /**
         * A module row holds three fixed card slots, and bindModule shows or hides each one on
         * every bind.
         */
        private val entityView1 = itemView.findViewById<View>(R.id.module_entity_1).let { BookCardHolder(it) }
        private val entityView2 = itemView.findViewById<View>(R.id.module_entity_2).let { BookCardHolder(it) }
        private val entityView3 = itemView.findViewById<View>(R.id.module_entity_3).let { BookCardHolder(it) }

        /**
         * The listeners are attached once, when the holder is created, and look up the current
         * item by adapterPosition at tap time instead of capturing a bound model, so a recycled
         * holder reports the item it shows now.
         */
        init {
            entityView1.rootView.setOnClickListener { onEntity1Click(this@RecommendAdapter, this@ModuleViewHolder, it) }
            entityView2.rootView.setOnClickListener { onEntity2Click(this@RecommendAdapter, this@ModuleViewHolder, it) }
            entityView3.rootView.setOnClickListener { onEntity3Click(this@RecommendAdapter, this@ModuleViewHolder, it) }
            itemView.findViewById<View>(R.id.module_more_click).setOnClickListener { onMoreClick(this@RecommendAdapter, this@ModuleViewHolder, it) }
        }

        /**
         * If the row at the holder's current position is no longer a module model, the tap is
         * ignored; card slot 1 maps to index 0 of entityList.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onEntity1Click(adapter: RecommendAdapter, holder: ModuleViewHolder, view: View) {
            (adapter.getItemOrNull(holder.adapterPosition) as? RecommendModuleModel)?.run {
                adapter.entityListener?.invoke(adapter, entityList?.get(0)!!, holder.adapterPosition)
            }
        }

        /**
         * Card slot 2 maps to index 1 of entityList, with the same position lookup as slot 1.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onEntity2Click(adapter: RecommendAdapter, holder: ModuleViewHolder, view: View) {
            (adapter.getItemOrNull(holder.adapterPosition) as? RecommendModuleModel)?.run {
                adapter.entityListener?.invoke(adapter, entityList?.get(1)!!, holder.adapterPosition)
            }
        }

        /**
         * Card slot 3 maps to index 2 of entityList.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onEntity3Click(adapter: RecommendAdapter, holder: ModuleViewHolder, view: View) {
            (adapter.getItemOrNull(holder.adapterPosition) as? RecommendModuleModel)?.run {
                adapter.entityListener?.invoke(adapter, entityList?.get(2)!!, holder.adapterPosition)
            }
        }

        /**
         * The module model only gates the jump and is not passed on; the jump uses the context of
         * moreView and a fixed argument.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onMoreClick(adapter: RecommendAdapter, holder: ModuleViewHolder, view: View) {
            val model = adapter.getItemOrNull(holder.adapterPosition) as? RecommendModuleModel
            model?.run {
                PublishJumper.jump(holder.moreView.context, 110)
            }
        }

        /**
         * Slot n shows and binds entry n-1 when it exists and is hidden otherwise. For example, a
         * two-entry list shows cards 1 and 2 and hides card 3, and a null list hides all three.
         * Visibility is set on every bind because a recycled holder may still carry the previous
         * module's state.
         */
        fun bindModule(itemData: RecommendModuleModel) {
            titleView.text = itemData.moduleName
            itemData.entityList?.getOrNull(0)?.run {
                entityView1.rootView.visibility = View.VISIBLE
                entityView1.bind(this)
            } ?: kotlin.run {
                entityView1.rootView.visibility = View.GONE
            }
            itemData.entityList?.getOrNull(1)?.run {
                entityView2.rootView.visibility = View.VISIBLE
                entityView2.bind(this)
            } ?: kotlin.run {
                entityView2.rootView.visibility = View.GONE
            }
            itemData.entityList?.getOrNull(2)?.run {
                entityView3.rootView.visibility = View.VISIBLE
                entityView3.bind(this)
            } ?: kotlin.run {
                entityView3.rootView.visibility = View.GONE
            }
        }

    }

    /**
     * 资源精选标题模块 ViewHolder
     */
    private inner class EntityTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.entity_title)

        fun bindTitle(itemData: RecommendEntityTitleModel) {
            titleView.text = itemData.titleName
        }
    }

    /**
     * 资源实体 ViewHolder
     */
    private inner class EntityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val entityView: BookCardHolder

        /**
         * Left and right padding are replaced with dimen_10 while the layout's own top and bottom
         * padding are kept; this runs once per holder, not on each bind.
         */
        init {
            val padding = MainApplication.application.resources.getDimensionPixelSize(R.dimen.dimen_10)
            itemView.setPadding(padding, itemView.paddingTop, padding, itemView.paddingBottom)

            itemView.setOnClickListener { onEntityClick(this@RecommendAdapter, this@EntityViewHolder, it) }
            // The card holder wraps the whole item view, so the row itself is the card that
            // bindEntity fills.
            entityView = BookCardHolder(itemView)
        }

        /**
         * Resolves the entity at the holder's current position when the tap happens and reports
         * that model. If the item there is not a RecommendEntityModel, nothing is sent.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onEntityClick(adapter: RecommendAdapter, holder: EntityViewHolder, view: View) {
            (adapter.getItemOrNull(holder.adapterPosition) as? RecommendEntityModel)?.run {
                adapter.entityListener?.invoke(adapter,this, holder.adapterPosition)
            }
        }

        fun bindEntity(itemData: RecommendEntityModel) {
            entityView.bind(itemData)
        }
    }
}
