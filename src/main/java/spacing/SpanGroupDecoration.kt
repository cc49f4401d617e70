/*
 * Answers grid-position questions for item decorations: whether a view sits in the first or last
 * row or in the last column, its span size and span index, and how many header or footer items
 * there are. The first- and last-row checks take one of two paths. When span caching is active
 * they compare span group indices from GridLayoutManager's SpanSizeLookup. Otherwise they do
 * arithmetic on the adapter position and spanCount. Caching is opt-in through the constructor or
 * setCacheEnabled. Header and footer type checks return false here, so those counts come out zero.
 */
package spacing

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

@Suppress("MemberVisibilityCanBePrivate", "LocalVariableName")
abstract class SpanGroupDecoration(
    cacheEnabled: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * cacheEnabled is the request, while cacheActive records that the lookup caches were actually
     * switched on.
     */
    private var cacheEnabled = false
    private var cacheActive = false

    init {
        setCacheEnabled(cacheEnabled)
    }

    fun setCacheEnabled(cacheEnabled: Boolean) {
        this.cacheEnabled = cacheEnabled
    }

    /**
     * Row index for a position; with a non-grid layout manager each position is its own row.
     */
    private fun toSpanGroupIndex(layoutManager: RecyclerView.LayoutManager, position: Int): Int {
        var position = position
        if (layoutManager is GridLayoutManager) {
            position = layoutManager
                    .spanSizeLookup
                    .getSpanGroupIndex(position, layoutManager.getSpanCount())
        }
        return position
    }

    /**
     * Once active this keeps returning true even after setCacheEnabled(false); it turns on both
     * SpanSizeLookup caches so that span and group lookups are stored.
     */
    private fun enableSpanIndexCache(layoutManager: RecyclerView.LayoutManager?): Boolean {
        if (cacheActive) {
            return true
        }
        if (!cacheEnabled) {
            return false
        }
        if (layoutManager is GridLayoutManager) {
            val SpanSizeLookup = layoutManager.spanSizeLookup
            if (SpanSizeLookup != null) {
                if (!SpanSizeLookup.isSpanGroupIndexCacheEnabled) {
                    SpanSizeLookup.isSpanGroupIndexCacheEnabled = true
                }
                if (!SpanSizeLookup.isSpanIndexCacheEnabled) {
                    SpanSizeLookup.isSpanIndexCacheEnabled = true
                }
                cacheActive = true
                return true
            }
        }
        cacheActive = false
        return false
    }

    private fun enableSpanCacheFor(parent: RecyclerView): Boolean {
        val layoutManager = parent.getLayoutManager()
        return enableSpanIndexCache(layoutManager)
    }

    private fun isFirstSpanGroup(view: View?, parent: RecyclerView, reverseLayout: Boolean): Boolean {
        val adapter = parent.adapter
        val layoutManager = parent.getLayoutManager()
        val position = parent.getChildAdapterPosition(view!!)
        var groupIndex = -1
        if (layoutManager != null && adapter != null) {
            var headerCount = 0
            // With reverseLayout the first row comes after the leading header items, so the group
            // index is compared with headerCount.
            if (reverseLayout) {
                headerCount = countHeaderItems(adapter, layoutManager)
            }
            groupIndex = toSpanGroupIndex(layoutManager, position)
            return groupIndex == headerCount
        }
        return false
    }

    private fun isLastSpanGroup(view: View?, parent: RecyclerView, reverseLayout: Boolean): Boolean {
        val adapter = parent.adapter
        val layoutManager = parent.layoutManager
        val position = parent.getChildAdapterPosition(view!!)
        var groupIndex = -1
        var lastGroupIndex = -1
        if (adapter != null && layoutManager != null) {
            val itemCount = layoutManager.itemCount
            // In reverse mode the last row is the one holding the last non-footer item; if every
            // item is a footer, lastGroupIndex stays -1 and no view matches.
            if (reverseLayout) {
                var lastNonFooterIndex = itemCount - 1
                while (lastNonFooterIndex > -1) {
                    if (!isFooterViewType(adapter.getItemViewType(lastNonFooterIndex))) break
                    lastNonFooterIndex--
                }
                if (lastNonFooterIndex > -1) {
                    lastGroupIndex = toSpanGroupIndex(layoutManager, lastNonFooterIndex)
                }
            } else {
                lastGroupIndex = toSpanGroupIndex(layoutManager, itemCount - 1)
            }
            groupIndex = toSpanGroupIndex(layoutManager, position)
            return groupIndex == lastGroupIndex
        }
        return false
    }

    /**
     * Counts header-type items from the start and stops at the first non-header; an empty adapter
     * gives 0.
     */
    protected fun countHeaderItems(adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager): Int {
        var headerCount = 0
        val itemCount = layoutManager.itemCount
        for (i in 0 until itemCount) {
            if (isHeaderViewType(adapter.getItemViewType(i))) {
                ++headerCount
            } else {
                break
            }
        }
        return headerCount
    }

    /**
     * Counts footer-type items backwards from the end and stops at the first non-footer.
     */
    protected fun countFooterItems(adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager): Int {
        var footerCount = 0
        var i = layoutManager.itemCount - 1
        while (-1 < i) {
            if (isFooterViewType(adapter.getItemViewType(i))) {
                ++footerCount
            } else {
                break
            }
            --i
        }
        return footerCount
    }

    protected fun getViewSpanSize(itemView: View): Int {
        return getSpanSize2(itemView.getLayoutParams() as RecyclerView.LayoutParams)
    }

    /**
     * Non-grid layout params give 0; SpaceItemDecoration divides by this only when it has a grid.
     */
    protected fun getSpanSize2(layoutParams: RecyclerView.LayoutParams): Int {
        return if (layoutParams is GridLayoutManager.LayoutParams) {
            layoutParams.spanSize
        } else 0
    }

    protected fun getSpanIndex2(layoutParams: RecyclerView.LayoutParams): Int {
        return if (layoutParams is GridLayoutManager.LayoutParams) {
            layoutParams.spanIndex
        } else 0
    }

    /**
     * Returns false for every view type, so isHeaderView and countHeaderItems report no headers.
     */
    protected fun isHeaderViewType(viewType: Int): Boolean {
        return false
    }

    protected fun isHeaderView(view: View?, layoutManager: RecyclerView.LayoutManager): Boolean {
        return isHeaderViewType(layoutManager.getItemViewType(view!!))
    }

    protected fun isFooterViewType(viewType: Int): Boolean {
        return false
    }

    protected fun isFooterView(view: View?, layoutManager: RecyclerView.LayoutManager): Boolean {
        return isFooterViewType(layoutManager.getItemViewType(view!!))
    }

    /**
     * Without caching, a view is in the first row when its adapter position is below spanCount,
     * e.g. positions 0-2 for 3 spans, counting one span per item; reverseLayout first subtracts
     * the header count.
     */
    protected fun isFirstGroupIndex(view: View?, parent: RecyclerView, reverseLayout: Boolean = false): Boolean {
        if (enableSpanCacheFor(parent)) {
            return isFirstSpanGroup(view, parent, reverseLayout)
        }
        val adapter = parent.adapter
        val layoutManager = parent.layoutManager
        val span_index: Int
        = if (layoutManager is GridLayoutManager) (layoutManager as GridLayoutManager).spanCount else 1
        val view_position = parent.getChildAdapterPosition(view!!)
        if (adapter != null && layoutManager != null) {
            if (!reverseLayout) {
                return view_position < 0 + span_index
            }
            val firstDataIndex = view_position - countHeaderItems(adapter, layoutManager)
            return firstDataIndex < span_index
        }
        return false
    }

    /**
     * Without caching, positions are grouped into rows of spanCount and the item count is rounded
     * up to a full row; the reverse path does the same on data items between the headers and
     * footers.
     */
    protected fun isLastGroupIndex(view: View?, parent: RecyclerView, reverseLayout: Boolean = false): Boolean {
        if (enableSpanCacheFor(parent)) {
            return isLastSpanGroup(view, parent, reverseLayout)
        }
        val adapter = parent.adapter
        val layoutManager = parent.layoutManager
        val index = parent.getChildAdapterPosition(view!!)
        val span_count: Int
        = if (layoutManager is GridLayoutManager) (layoutManager as GridLayoutManager).spanCount else 1
        if (adapter != null && layoutManager != null) {
            val itemCount = layoutManager.itemCount
            if (!reverseLayout) {
                // e.g. 7 items and 3 spans: remain is 1, the bound is 7 + 2 = 9, and index + 3 >=
                // 9 holds only for position 6; with 6 items it holds for positions 3-5.
                val remain = itemCount % span_count
                return index + span_count >= itemCount + if (remain == 0) 0 else -remain + span_count
            }
            val headerItemCount = countHeaderItems(adapter, layoutManager)
            val footerItemCount = countFooterItems(adapter, layoutManager)
            val dataItemCount = itemCount - headerItemCount - footerItemCount
            val remain = dataItemCount % span_count
            return index - headerItemCount + span_count >= dataItemCount + if (remain == 0) 0 else -remain + span_count
        }
        return false
    }

    /**
     * Full-width items and non-grid layouts count as last column; otherwise the column number
     * spanIndex / spanSize is compared with the last one, e.g. 6 spans, spanSize 2 and spanIndex 4
     * give 2 == 6 / 2 - 1.
     */
    protected fun isLastColumn(itemView: View, layoutManager: RecyclerView.LayoutManager): Boolean {
        if (layoutManager !is GridLayoutManager) return true
        val spanCount = (layoutManager as GridLayoutManager).spanCount
        val lp = itemView.layoutParams as GridLayoutManager.LayoutParams
        if (lp.spanSize == spanCount) {
            return true
        }
        val position = lp.viewAdapterPosition
        val itemCount = layoutManager.itemCount
        return getSpanIndex2(itemView.layoutParams as GridLayoutManager.LayoutParams) / lp.spanSize == spanCount / lp.spanSize - 1
    }
}
