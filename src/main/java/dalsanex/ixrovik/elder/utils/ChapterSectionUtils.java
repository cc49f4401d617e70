/*
 * Splits a chapter count into 50-chapter sections and maps a chapter number to its section for
 * ascending or descending display.
 */
package dalsanex.ixrovik.elder.utils;

import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书章节分组工具类：按 50 章一组划分章节。
 */
public final class ChapterSectionUtils {

    public static final ChapterSectionUtils INSTANCE = new ChapterSectionUtils();

    private ChapterSectionUtils() {
    }

    /**
     * 构造章节分组列表，每组 50 章，最后一组包含剩余章节。
     */
    public List<ChapterSectionItem> buildChapterSections(int totalCount) {
        // For 120 chapters pageCount is 3: the loop adds 1-50 and 51-100, and 101-120 is added
        // after it. For exactly 100 chapters the last section is 51-100.
        int pageSize = 50;
        int pageCount = totalCount / pageSize;
        if (totalCount % pageSize != 0) {
            pageCount += 1;
        }

        List<ChapterSectionItem> sections = new ArrayList<>();
        for (int pageIndex = 1; pageIndex < pageCount; pageIndex++) {
            int start = (pageIndex - 1) * pageSize + 1;
            int end = pageIndex * pageSize;
            sections.add(new ChapterSectionItem(start, end, pageIndex));
        }

        int lastStart = (pageCount - 1) * pageSize + 1;
        int lastEnd = totalCount;
        sections.add(new ChapterSectionItem(lastStart, lastEnd, pageCount));

        return sections;
    }

    /**
     * 计算指定章节所在分组：sectionOrder 0 为正序，非 0 为倒序显示。
     */
    public int getSectionNumber(int chapterNum, int sectionOrder, int totalCount) {
        if (chapterNum <= 0 || totalCount <= 50 || chapterNum > totalCount) {
            return 1;
        }

        int pageSize = 50;
        // Descending order counts from the end: with 120 chapters, chapter 120 is in section 1 and
        // chapter 51 gives (69/50)+1 = 2. Out-of-range input, or 50 chapters or fewer, gives 1.
        return sectionOrder == 0 ? ((chapterNum - 1) / pageSize) + 1
                : ((totalCount - chapterNum) / pageSize) + 1;
    }
}
