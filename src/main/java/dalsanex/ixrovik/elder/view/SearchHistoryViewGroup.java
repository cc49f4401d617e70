/*
 * A flow layout that places children left to right and wraps them onto new rows, showing at most
 * maxLines rows. onMeasure walks the children to total the height and to record the index of the
 * first child that would start a row past the limit. onLayout repeats the same wrapping walk to
 * position the children. Every child's layout params are cast to MarginLayoutParams, so children
 * must carry that type.
 */
package dalsanex.ixrovik.elder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局，用来装搜索历史记录
 */
public class SearchHistoryViewGroup extends ViewGroup {

    /**
     * Index of the first child that did not fit within maxLines; it stays 0 when every child fits.
     */
    private int overflowIndex;
    // 最多显示的行数
    private int maxLines = 3;

    /**
     * 当前搜索历史超过的位置下标
     */
    public int getOverflowIndex() {
        return overflowIndex;
    }

    public SearchHistoryViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchHistoryViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overflowIndex = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full available width is used as the row limit and as the measured width, whatever
        // the spec mode.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int lineWidth = 0;
        int totalHeight = 0;
        int lineCount = 0;
        // Reset on every pass so a shrinking list does not keep a stale index.
        overflowIndex = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Throws ClassCastException if a child's params are not MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int lWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            lineWidth += lWidth;
            // The width is added before checking. With width 300 and children measuring 100 plus
            // margins of 10, the row grows to 110 and then 230; the third child pushes it to 350,
            // so it starts row two.
            if (lineWidth > selfWidth) {
                lineCount += 1;
                // lineCount counts wraps, so the third wrap (the start of a fourth row) stops the
                // walk and marks that child as overflow.
                if (lineCount >= maxLines) {
                    overflowIndex = i;
                    break;
                }
                totalHeight += child.getMeasuredHeight();
                totalHeight += (lp.topMargin + lp.bottomMargin);
                // Only the height of the first child on each row is counted, so children in one
                // row are assumed to have equal height.
                lineWidth = lWidth - lp.leftMargin;
            } else if (i == 0) {
                totalHeight += child.getMeasuredHeight();
                totalHeight += (lp.topMargin + lp.bottomMargin);
                lineWidth -= lp.leftMargin;
            }
        }
        // With no children the total stays 0 and the height from the spec is used instead.
        if (totalHeight == 0) {
            setMeasuredDimension(selfWidth, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(selfWidth, totalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int selfWidth = getMeasuredWidth();
        int count = getChildCount();
        int lineWidth = 0;
        int lineCount = 0;
        // 当前行的起始高度
        int lineTop = 0;
        // 上一个child的底部位置
        int lastBottom = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int lWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // This wrap test matches onMeasure, so the same children overflow in both passes.
            if (lineWidth + lWidth > selfWidth) {
                lineCount++;
                if (lineCount >= maxLines) {
                    break;
                } else {
                    // A new row starts at the bottom of the last placed child, margin included.
                    lineTop = lastBottom;
                    lineWidth = 0;
                }
            }

            // x轴的起始位置
            int left;
            // y轴的起始位置
            int top;
            // x轴的结束位置
            int right;
            // y轴的结束位置
            int bottom;

            // 计算四个点的坐标位置
            if (lineWidth == 0) {
                // A row's first child ignores its left margin and sits flush at x = 0.
                left = lineWidth;
                lineWidth += lWidth - lp.leftMargin;
            } else {
                left = lineWidth + lp.leftMargin;
                lineWidth += lWidth;
            }
            top = lineTop + lp.topMargin;
            // Right and bottom include the trailing margins, so each child is laid out with its
            // margins added to its size.
            right = left + child.getMeasuredWidth() + lp.rightMargin;
            bottom = top + child.getMeasuredHeight() + lp.bottomMargin;
            // Children after the break are never laid out in this pass.
            lastBottom = bottom;

            // 给child布局
            child.layout(left, top, right, bottom);
        }
    }
}
