/*
 * A horizontal list of time ranges that marks the row whose rangeType equals the chosen one. A
 * click passes the item, with its position at click time, to the listener supplied at
 * construction.
 */
package ranking

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.elder.user.OnItemClickListener
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.rank.model.RankPageInfo

/**
 * 榜单时间范围（横排），选中项由 rangeType 标记
 */
class TimeRankAdapter(
    list: List<RankPageInfo.TimeRankList>,
    listener: OnItemClickListener<RankPageInfo.TimeRankList>
) : BaseListAdapter<RankPageInfo.TimeRankList>() {

    /**
     * Stays 0 until setSelectType runs, so only an item whose rangeType is 0 shows as selected at
     * first.
     */
    private var selectRangeType = 0

    init {
        this.listener = listener
        // Items are copied in once. There is no other method here to replace them.
        items.addAll(list)
    }

    /**
     * notifyDataSetChanged rebinds all rows, clearing the old highlight and setting the new one.
     */
    fun setSelectType(rangeType: Int) {
        selectRangeType = rangeType
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_rank_time_item, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val nameView = holder.itemView.findViewById<TextView>(R.id.rank_time_name)
        nameView.text = item.name
        // isSelected lets the layout's state selectors style the chosen range.
        nameView.isSelected = item.rangeType == selectRangeType
        // The position is read when clicked, not when bound, and can be -1 while layout is
        // pending.
        holder.itemView.setOnClickListener { dispatchItem(holder.adapterPosition, item) }
    }
}
