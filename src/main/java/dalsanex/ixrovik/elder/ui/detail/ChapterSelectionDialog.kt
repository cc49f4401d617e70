/*
 * Shows a bottom sheet with a four-column grid of chapter pages and highlights the page at
 * selectedPosition. Taps go to the supplied listener. The pages, the position and the listener
 * arrive only through the constructor, not as saved arguments. When the dialog is recreated
 * through the no-argument constructor, the listener is null and the dialog closes itself in
 * onCreate.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.elder.user.OnItemClickListener
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.detail.adapter.ChapterPageAdapter
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem
import dialog.BaseSlideBottomDialog
import spacing.SpaceItemDecoration

class ChapterSelectionDialog : BaseSlideBottomDialog {
    private lateinit var recyclerView: RecyclerView
    /**
     * An index into pageList. It is passed to the adapter as the page to highlight.
     */
    private var selectedPosition = 0
    private var onItemClickListener: OnItemClickListener<ChapterSectionItem>? = null
    private var pageList: List<ChapterSectionItem> = emptyList()

    constructor()

    constructor(
        selectedPosition: Int,
        pageList: List<ChapterSectionItem>,
        onItemClickListener: OnItemClickListener<ChapterSectionItem>
    ) : this() {
        this.selectedPosition = selectedPosition
        this.pageList = pageList
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a listener, taps would do nothing, so the dialog closes instead of showing a
        // dead list.
        if (onItemClickListener == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText("选集")
        val adapter = ChapterPageAdapter(pageList, onItemClickListener)
        recyclerView.adapter = adapter
        adapter.setCurrentPage(selectedPosition)
    }

    override fun initContent(rootView: ViewGroup) {
        recyclerView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_chapter_selections, rootView, true)
            .findViewById(R.id.recyclerView)
        // Four columns per row. The item decoration below adds the gaps between cells.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        recyclerView.setHasFixedSize(true)
        val spaceItemDecoration =
            SpaceItemDecoration.withSpaceHorizontal(recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_4))
        spaceItemDecoration.setVerticalSpace(
            recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_16)
        )
        spaceItemDecoration.setTopEdgeSpace(
            recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_16)
        )
        // Edge spacing is set to zero so the grid lines up with the dialog's own padding.
        spaceItemDecoration.setLeftEdgeSpace(0)
        spaceItemDecoration.setRightEdgeSpace(0)
        recyclerView.addItemDecoration(spaceItemDecoration)
    }
}
