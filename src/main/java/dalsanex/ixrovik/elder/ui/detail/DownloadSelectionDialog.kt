/*
 * Bottom-slide dialog for picking several chapter page ranges to download at once. It shows free
 * space on the data directory and a four-column grid driven by ChapterSelectAdapter. Each
 * selection change from the adapter turns the download button on or off. The button's touch
 * listener records where the press began. Its click listener then hands the selected page numbers
 * and that position to the PageSelectListener. initContent must bind the views before
 * onViewCreated uses them, or the lateinit reads throw.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ImageUtils
import app.util.StorageUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.detail.adapter.ChapterSelectAdapter
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem
import dialog.BaseSlideBottomDialog
import spacing.SpaceItemDecoration

class DownloadSelectionDialog() : BaseSlideBottomDialog() {

    /**
     * These values live only in fields, not in arguments. An instance recreated through the no-arg
     * constructor therefore has a null listener and is dismissed in onCreate.
     */
    constructor(selectedPage: Int, pageList: List<ChapterSectionItem>, selectListener: PageSelectListener?) : this() {
        this.selectedPage = selectedPage
        this.pageList = pageList
        this.selectListener = selectListener
    }

    private var selectedPage = 0
    private var pageList = emptyList<ChapterSectionItem>()
    private var selectListener: PageSelectListener? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var freeSpaceTV: TextView
    private lateinit var downloadBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (selectListener == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText("批量下载")
        // The button starts disabled, but setCurrentPage below adds selectedPage and reports a
        // non-empty list. For example, a selectedPage of 3 gives the list [3] and enables the
        // button at once.
        setDownloadButtonState(false)
        freeSpaceTV.text = Formatter.formatFileSize(context, ImageUtils.getFreeSpace(StorageUtils.getDataDirectory()))
        chapterSelectAdapter = ChapterSelectAdapter(pageList, object : ChapterSelectAdapter.SelectionListener {
            override fun onSelectionChanged(pages: List<Int>) {
                setDownloadButtonState(pages.isNotEmpty())
            }
        })
        chapterSelectAdapter!!.setCurrentPage(selectedPage)
        recyclerView.adapter = chapterSelectAdapter
    }

    /**
     * Half alpha is the only visual sign of the disabled state.
     */
    private fun setDownloadButtonState(enabled: Boolean) {
        downloadBtn.isEnabled = enabled
        downloadBtn.alpha = (if (enabled) 1.0f else 0.5f)
    }

    override fun initContent(rootView: ViewGroup) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_download_selections, rootView, true)
        recyclerView = contentView.findViewById(R.id.recyclerView)
        freeSpaceTV = contentView.findViewById(R.id.freeSpaceTV)
        downloadBtn = contentView.findViewById(R.id.downloadBtn)
        // Remembers where the press started, passed on to the listener with the selection
        downloadBtn.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The stored point is the press's screen x, and its screen y raised by the
                // button's height.
                touchOffset[0] = event.rawX
                touchOffset[1] = event.rawY - v.height
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            false
        }
        downloadBtn.setOnClickListener { view: View? ->
            val pages = chapterSelectAdapter?.getSelectedPages()
            // The adapter is null only before onViewCreated has created it.
            if (pages != null) {
                selectListener?.onPagesSelected(pages, touchOffset)
            }
        }
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(SpaceItemDecoration.withSpaceHorizontal(recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_4))
            .setTopEdgeSpace(recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_16))
            .setVerticalSpace(recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_16))
            .setLeftEdgeSpace(0)
            .setRightEdgeSpace(0)
            .setBottomEdgeSpace(recyclerView.resources.getDimensionPixelSize(R.dimen.dimen_16))
        )
    }

    /**
     * One array is shared by both listeners and handed out on every click, so the listener
     * receives the same instance each time.
     */
    private val touchOffset = FloatArray(2)
    private var chapterSelectAdapter: ChapterSelectAdapter? = null

    fun interface PageSelectListener {
        fun onPagesSelected(pagesSelected: List<Int>, touchOffset: FloatArray)
    }
}
