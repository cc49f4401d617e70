/*
 * Bundles a play status with a chapter item and play progress, either of which may be null;
 * hasPrev and hasNext both default to true.
 */
package dalsanex.ixrovik.elder.ui.play.data

import dalsanex.ixrovik.elder.model.PlayProgress
import dalsanex.ixrovik.elder.model.ResourceChapterItem

data class PlayItemData(
    val playStatus: PlayStatus,
    val chapterItem: ResourceChapterItem?,
    val playProgress: PlayProgress?,
    val hasPrev: Boolean = true,
    val hasNext: Boolean = true
)
