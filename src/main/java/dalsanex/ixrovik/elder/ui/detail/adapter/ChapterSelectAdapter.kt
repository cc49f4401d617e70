/*
 * Multi-select version of ChapterPageAdapter. It keeps a list of selected page numbers, reports
 * every change to the listener and rebinds all rows.
 */
package dalsanex.ixrovik.elder.ui.detail.adapter

import android.view.View
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem

class ChapterSelectAdapter(
	pages: List<ChapterSectionItem>,
	private val selectionListener: SelectionListener?
) : ChapterPageAdapter(pages, null) {

	private val selectedPages: ArrayList<Int> = ArrayList()

	override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
		// The parent sets the label, a highlight and a click listener; the next lines replace the
		// highlight and the click listener.
		super.onBindViewHolder(holder, position)
		val data = getPages()[position]
		holder.pageView.isSelected = selectedPages.contains(data.pageNum)
		holder.itemView.setOnClickListener { v: View? ->
			togglePage(
				data
			)
		}
	}

	private fun togglePage(page: ChapterSectionItem) {
		if (selectedPages.contains(page.pageNum)) {
			// On an ArrayList<Int>, Kotlin's remove(Int) removes by value, not by index.
			selectedPages.remove(page.pageNum)
		} else {
			selectedPages.add(page.pageNum)
		}
		selectionListener!!.onSelectionChanged(selectedPages)
		notifyDataSetChanged()
	}

	override fun setCurrentPage(page: Int) {
		// This adds to the selection rather than replacing it, and skips a page already present.
		if (!selectedPages.contains(page)) {
			selectedPages.add(page)
		}
		selectionListener!!.onSelectionChanged(selectedPages)
		notifyDataSetChanged()
	}

	/**
	 * Returns the live list, so later toggles change what callers hold.
	 */
	fun getSelectedPages(): ArrayList<Int> {
		return selectedPages
	}

	interface SelectionListener {
		fun onSelectionChanged(pages: List<Int>)
	}
}
