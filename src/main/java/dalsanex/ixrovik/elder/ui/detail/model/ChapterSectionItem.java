/*
 * An immutable chapter range used for grouping: all three fields are final and set once in the
 * constructor.
 */
package dalsanex.ixrovik.elder.ui.detail.model;

import java.io.Serializable;

/**
 * 章节分组：第 start 到 end 章，在第 pageNum 页。
 */
public class ChapterSectionItem implements Serializable {
    private final int start;
    private final int end;
    private final int pageNum;

    public ChapterSectionItem(int start, int end, int pageNum) {
        this.start = start;
        this.end = end;
        this.pageNum = pageNum;
    }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public int getPageNum() { return pageNum; }
}
