/*
 * Lists chapter page ranges as "start-end" labels. It highlights the one whose pageNum equals the
 * current page and reports taps with position and item. It is open so ChapterSelectAdapter can
 * replace the single-page highlight and click handling with multi-selection.
 */
package dalsanex.ixrovik.elder.ui.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.elder.user.OnItemClickListener
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem

open class ChapterPageAdapter(
	private val pages: List<ChapterSectionItem>,
	private val pageClickListener: OnItemClickListener<ChapterSectionItem>?
) : RecyclerView.Adapter<ChapterPageAdapter.PageViewHolder>() {

	/**
	 * Defaults to page 1, so that range is highlighted before setCurrentPage is called.
	 */
	private var currentPage: Int = 1

	open fun setCurrentPage(page: Int) {
		currentPage = page
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_chapter_page, parent, false)
		return PageViewHolder(view)
	}

	fun getPages(): List<ChapterSectionItem> {
		return pages
	}

	override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
		val data = pages[position]
		// For example, start 1 and end 50 show as "1-50".
		holder.pageView.text = data.start.toString() + "-" + data.end
		holder.pageView.isSelected = data.pageNum == currentPage
		holder.itemView.setOnClickListener {
			// The listener is nullable; with null, as the subclass passes, taps do nothing here.
			pageClickListener?.onItemClick(position, data)
		}
	}

	override fun getItemCount(): Int {
		return pages.size
	}

	class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val pageView: TextView = itemView.findViewById(R.id.pageTV)
	}
}
