/*
 * Binds search results into rows of item_search_result, one row per entry of the inherited items
 * list, and calls onItemClick with the entry behind a tapped row. Each holder looks up its five
 * views once. onBindViewHolder refills them on every bind, including when a row is recycled for
 * another position.
 */
package searchadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import com.bumptech.glide.Glide
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.search.model.SearchResultModel

/**
 * 搜索结果列表：封面、书名、作者/主播、热度、标签，点击回调该书。
 */
class SearchResultAdapter(private val onItemClick: (SearchResultModel) -> Unit) :
    BaseListAdapter<SearchResultModel>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ResultViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = items[position]
        // The cast holds because onCreateViewHolder only creates ResultViewHolder.
        val viewHolder = holder as ResultViewHolder
        Glide.with(viewHolder.coverImage).load(itemData.cover).into(viewHolder.coverImage)
        viewHolder.nameText.text = itemData.name
        // Nulls are dropped before joining: author "A" with announcer "B" shows "A / B", a lone
        // author shows "A", and neither gives empty text.
        viewHolder.authorText.text = listOfNotNull(itemData.author, itemData.announcer).joinToString(" / ")
        viewHolder.hotText.text = itemData.hot.toString()
        viewHolder.tagText.text = itemData.tags?.mapNotNull { it.name }?.joinToString(" ")
        // The listener is set again on each bind, so a recycled row reports its current entry.
        viewHolder.itemView.setOnClickListener { onItemClick(itemData) }
    }

    class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage: ImageView = view.findViewById(R.id.search_result_cover)
        val nameText: TextView = view.findViewById(R.id.search_result_name)
        val authorText: TextView = view.findViewById(R.id.search_result_author)
        val hotText: TextView = view.findViewById(R.id.search_result_hot)
        val tagText: TextView = view.findViewById(R.id.search_result_tags)
    }
}
