/*
 * Lists the rank tabs and marks the row whose rankId equals the selected id. A tap hands the item
 * and its current adapter position to the listener given at construction.
 */
package ranking

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.elder.user.OnItemClickListener
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.rank.model.RankTabInfo

/**
 * 左侧榜单名列表，选中项由 rankId 标记
 */
class RankTabAdapter(
    list: List<RankTabInfo.RankTabItem>,
    listener: OnItemClickListener<RankTabInfo.RankTabItem>
) : BaseListAdapter<RankTabInfo.RankTabItem>() {

    /**
     * Starts at 0, so no row is selected until setSelectType is called, unless an item has rankId
     * 0.
     */
    private var selectRankId = 0L

    init {
        this.listener = listener
        // The given items are added at construction, so later changes to the caller's list do not
        // show here.
        items.addAll(list)
    }

    /**
     * Rebinds every row, so both the previously selected row and the new one redraw.
     */
    fun setSelectType(rankId: Long) {
        selectRankId = rankId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_rank_tab_item, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val nameView = holder.itemView.findViewById<TextView>(R.id.rank_tab_name)
        nameView.text = item.rankName
        nameView.isSelected = item.rankId == selectRankId
        // adapterPosition is read at click time, so it follows moves made after binding. It can be
        // NO_POSITION (-1) while an update is pending.
        holder.itemView.setOnClickListener { dispatchItem(holder.adapterPosition, item) }
    }
}
