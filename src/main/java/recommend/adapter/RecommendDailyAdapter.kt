/*
 * Shows a daily recommendation list of group titles and entity cards in a RecyclerView. The view
 * type is the item's type ordinal: GroupTitle gets the title layout, and any other ordinal gets
 * the entity layout. Binding runs only when the holder class and model class match. Tapping an
 * entity row resolves the item at the row's current position and passes it to entityListener.
 */
package recommend.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.ui.recommend.model.BaseRecommendDailyModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyEntityModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyGroupTitleModel
import dalsanex.ixrovik.elder.ui.recommend.model.RecommendDailyModelType
import ui.BookCardHolder

/**
 * The listener has no default, so callers must supply one or pass null, which makes taps do
 * nothing.
 */
class RecommendDailyAdapter(
        val entityListener: ((BaseEntityModel) -> Unit)?
) : BaseListAdapter<BaseRecommendDailyModel>() {

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DailyTitleViewHolder -> (getItemOrNull(position) as? RecommendDailyGroupTitleModel)?.run { holder.bindTitle(this) }
            is DailyEntityViewHolder -> (getItemOrNull(position) as? RecommendDailyEntityModel)?.run { holder.bindEntity(this) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == RecommendDailyModelType.GroupTitle.ordinal -> DailyTitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_recommend_daily_title, parent, false))
            else -> DailyEntityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_recommend_daily_entity, parent, false))
        }
    }

    /**
     * 分组标题 ViewHolder
     */
    private inner class DailyTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bottomBg = itemView.findViewById<View>(R.id.entity_bottom_bg)
        private val titleView = itemView.findViewById<TextView>(R.id.group_title)

        fun bindTitle(item: RecommendDailyGroupTitleModel) {
            // Only the title at adapter position 0 hides the bottom background, and every later
            // title shows it. The value is set on each bind because holders are recycled between
            // positions.
            bottomBg.visibility = if (adapterPosition == 0) View.GONE else View.VISIBLE
            titleView.text = item.name
        }
    }

    /**
     * 资源实体 ViewHolder
     */
    private inner class DailyEntityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The card holder wraps the whole row, so the row's click listener covers the entire card.
         */
        private val entityView: BookCardHolder = BookCardHolder(itemView)

        init {
            itemView.setOnClickListener { onEntityClick(this@RecommendDailyAdapter, this@DailyEntityViewHolder, it) }
        }

        /**
         * The item is checked against BaseEntityModel rather than RecommendDailyEntityModel, so
         * any item at that position that is a BaseEntityModel is reported.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onEntityClick(adapter: RecommendDailyAdapter, holder: DailyEntityViewHolder, view: View) {
            (adapter.getItemOrNull(holder.adapterPosition) as? BaseEntityModel)?.run {
                adapter.entityListener?.invoke(this)
            }
        }

        fun bindEntity(item: RecommendDailyEntityModel) {
            // Unlike RecommendAdapter, which passes the model to bind, this passes the cover,
            // name, play and tags fields to bindData one by one.
            entityView.bindData(item.cover, item.name, item.play, item.tags)
        }
    }

}
