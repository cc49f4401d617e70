/*
 * Wraps one page of chapters as a list of any element type.
 */
package dalsanex.ixrovik.elder.ui.detail.model;

import java.util.List;

/**
 * 章节分页数据。
 */
public class ChapterPageInfo<T> {
    private List<T> list;

    public List<T> getList() { return list; }
}
