/*
 * Holds one ResourceChapterItem privately; nothing else reads or changes it.
 */
package chapter

import dalsanex.ixrovik.elder.model.ResourceChapterItem

class ChapterHolder(chapterItem: ResourceChapterItem) {

    private val chapter: ResourceChapterItem = chapterItem // 每一章



}
