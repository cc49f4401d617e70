/*
 * Works out item offsets for a RecyclerView so that grid columns come out equally wide, with a set
 * horizontal gap between them and adjustable edge, top and bottom spacing. A companion factory
 * fixes either the gap or an item width, and chained setters then adjust the edges. getItemOffsets
 * asks the base class for row and span information. For rows with several columns it then uses
 * SpaceData from computeSpaceData, which is cached per span size until the parent width or the
 * left/right edges change.
 */
package spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The private constructor leaves only one of spaceHorizontal and itemWidth positive, depending on
 * which factory builds it; the base span-index cache is passed as off.
 */
class SpaceItemDecoration private constructor(
    private val spaceHorizontal: Int = 0,
    private val itemWidth: Int = 0
) : SpanGroupDecoration(false) {
    private var verticalSpace = 24
    private var topEdgeSpace = 0
    private var bottomEdgeSpace = 0
    private var leftEdgeSpace = 0    // 左边的空隙
    private var rightEdgeSpace = 0    // 右边的空隙
    /**
     * Maps a span size to its computed SpaceData; both the edges and the parent width feed that
     * result, so changing either clears the map.
     */
    private val spaceDataCache = mutableMapOf<Int, SpaceData>()
    private var cachedWidth = 0

    /**
     * With a fixed gap the outer edges default to that same gap, so columns sit as far from the
     * sides as from each other; the item-width path leaves the edges at 0.
     */
    init {
        if(spaceHorizontal>0) {
            leftEdgeSpace = spaceHorizontal
            rightEdgeSpace = spaceHorizontal
        }
    }

    fun setVerticalSpace(verticalSpace: Int): SpaceItemDecoration {
        this.verticalSpace = verticalSpace
        return this
    }

    /**
     * Top and bottom edges only affect vertical offsets, so unlike the left/right setters this
     * leaves the cache alone.
     */
    fun setTopEdgeSpace(topEdgeSpace: Int): SpaceItemDecoration {
        this.topEdgeSpace = topEdgeSpace
        return this
    }

    fun setBottomEdgeSpace(bottomEdgeSpace: Int): SpaceItemDecoration {
        this.bottomEdgeSpace = bottomEdgeSpace
        return this
    }

    fun setLeftEdgeSpace(leftEdgeSpace: Int): SpaceItemDecoration {
        this.leftEdgeSpace = leftEdgeSpace
        spaceDataCache.clear()
        return this
    }

    fun setRightEdgeSpace(rightEdgeSpace: Int): SpaceItemDecoration {
        this.rightEdgeSpace = rightEdgeSpace
        spaceDataCache.clear()
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val adapter = parent.adapter
        val layoutManager = parent.layoutManager
        if(null==adapter || null==layoutManager) return
        if (isHeaderView(view, layoutManager) || isFooterView(view, layoutManager)) return

        // 上下边界处理
        val top = if (isFirstGroupIndex(view, parent, false)) verticalSpace + topEdgeSpace else verticalSpace / 2
        // Inner rows get half of verticalSpace above and below, so adjacent rows are verticalSpace
        // apart, e.g. 12 + 12 for the default 24. The first row's top is verticalSpace +
        // topEdgeSpace and the last row's bottom is verticalSpace + bottomEdgeSpace.
        val bottom = if (isLastGroupIndex(view, parent, false)) verticalSpace + bottomEdgeSpace else verticalSpace / 2

        // 左右边界处理
        var left: Int
        val right: Int
        // 查找这个row有多少列
        var spanCount = 1
        var spanSize = 0
        if (layoutManager is GridLayoutManager) {
            spanSize = getViewSpanSize(view)
            // Columns in this row, e.g. 6 spans with spanSize 2 give 3 columns; a full-width item
            // gives 1.
            spanCount = layoutManager.spanCount / spanSize
        }
        var spaceData: SpaceData? = null
        // Single-column rows, and every non-grid layout manager, take the edge spacing directly.
        if (spanCount <= 1) {
            left = leftEdgeSpace
            right = rightEdgeSpace
        } else {
            // 相同span值的view的计算会相同，使用spanSize来做缓存key
            if (spanSize > 0) {
                // Entries are computed once per spanSize and kept until the width or edges change.
                // A null result is not stored, so it is retried on the next pass.
                if (parent.width != cachedWidth) {
                    spaceDataCache.clear()
                    cachedWidth = parent.width
                }
                spaceData = spaceDataCache[spanSize]
                if (null == spaceData) {
                    spaceData = computeSpaceData(parent, layoutManager, spanCount)
                    spaceData?.let {
                        spaceDataCache[spanSize] = it
                    }
                }
            }
            if (null != spaceData) {
                // 获取view占多少格子。   当前导位置index /view横独占格子数 = 第几个view
                val index2 = getSpanIndex2(view.layoutParams as RecyclerView.LayoutParams) / spanSize
                // e.g. itemMaxSpace 40, gap 30 and edges 30 with 3 columns: column 0 gets left 30
                // and right 10, column 1 gets left 30 + 30 - 40 = 20 and right 20, so neighbouring
                // offsets add up to the 30 gap.
                left = if (index2 == 0) leftEdgeSpace else (leftEdgeSpace + spaceData.spaceHorizontal * index2 * 1.0f - index2 * spaceData.itemMaxSpace).toInt()
                // The last column gets exactly the right edge and takes the rest of itemMaxSpace
                // on its left; column 2 above gets right 30 and left 10.
                if (isLastColumn(view, layoutManager)) {
                    right = rightEdgeSpace
                    left = (spaceData.itemMaxSpace - right).toInt()
                } else {
                    right = (spaceData.itemMaxSpace - left).toInt()
                }
            } else {
                // With no usable width or no positive gap, no horizontal offsets are applied.
                left = 0
                right = 0
            }
        }
        outRect.set(left, top, right, bottom)
    }

    /**
     * Returns null when no width is known yet or the gap would not be positive; the caller then
     * skips horizontal offsets and retries on the next pass.
     */
    private fun computeSpaceData(parent: RecyclerView, layoutManager: RecyclerView.LayoutManager, spanCount: Int): SpaceData? {
        // 计算间隔
        var wholeWidth = parent.width
        if (wholeWidth == 0) {
            wholeWidth = layoutManager.width
        }
        if (wholeWidth <= 0) {
            return null
        }
        var spaceHorizontal = spaceHorizontal
        if (spaceHorizontal <= 0) {
            if (itemWidth > 0) {
                // e.g. width 1080, no edges, 3 columns of 300: (1080 - 900) / 2 = 90; spanCount is
                // at least 2 on this path, so the division is defined.
                spaceHorizontal = (wholeWidth - leftEdgeSpace - rightEdgeSpace - itemWidth * spanCount) / (spanCount - 1)
            }
        }
        if(spaceHorizontal<=0) return null
        // itemMaxSpace reduces to (leftEdge + rightEdge + all gaps) / spanCount, the offset every
        // item carries so all columns stay equally wide, e.g. (30 + 30 + 60) / 3 = 40.
        val whole_space_horizontal = spaceHorizontal * (spanCount - 1)
        // Total left + right spacing that each item takes up
        val itemMaxSpace = wholeWidth * 1.0f / spanCount - (wholeWidth - leftEdgeSpace - rightEdgeSpace - whole_space_horizontal) * 1.0f / spanCount
        return SpaceData(spaceHorizontal, itemMaxSpace)
    }

    companion object {
        /**
         * Throws for a non-positive width; the gap is then derived from the parent width at layout
         * time.
         */
        fun withItemWidth(itemWidth: Int): SpaceItemDecoration {
            if(itemWidth<=0) {
                throw RuntimeException("itemWidth Must be greater than 0")
            }
            return SpaceItemDecoration(itemWidth = itemWidth)
        }

        /**
         * Throws for a non-positive gap; the same value also becomes the default left and right
         * edge.
         */
        fun withSpaceHorizontal(spaceHorizontal: Int): SpaceItemDecoration {
            if(spaceHorizontal<=0) {
                throw RuntimeException("spaceHorizontal Must be greater than 0")
            }
            return SpaceItemDecoration(spaceHorizontal = spaceHorizontal)
        }
    }
}
