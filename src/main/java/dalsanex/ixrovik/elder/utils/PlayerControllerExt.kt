/*
 * Adds navigation limits and position restore to PlayerController. Limits apply only when
 * PlayerEnv playMode is 2 and the current item is a chapter; in every other case next and previous
 * are allowed.
 */
package dalsanex.ixrovik.elder.utils

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.mediaplayer.AutoNextSetting
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import app.playerconfig.PlayerEnv
import app.playerapi.PlayerController
import reporter.PositionReporter

fun PlayerController.canPlayNext(): Boolean {
    if (PlayerEnv.getInstance().playMode == 2) {
        val item = currentItem
        val data = item?.data
        if (data !is ResourceChapterItem) {
            return true
        }

        val parentType = data.parentType
        // For parentType 0, next is allowed while chapterSection is below the parsed sections
        // count, so section 10 of 10 gives false; a missing or unparsable detail falls through to
        // true.
        if (parentType == 0) {
            AppDataBaseManager.getDatabase().resourceDetailDao()
                .findByEntity(parentType, data.parentId)?.let {
                    it.parseBookDetail()?.also { bookDetail ->
                        return data.chapterSection < bookDetail.sections
                    }
                }
        } else if (parentType == 2) {
            // For parentType 2, index 4 in a list of 5 is the last, which gives false; a null
            // playList gives true.
            playList?.also {
                return playIndex < it.size - 1
            }
        }
    }
    return true
}

fun PlayerController.canPlayPrevious(): Boolean {
    if (PlayerEnv.getInstance().playMode == 2) {
        val item = currentItem
        val data = item?.data
        if (data !is ResourceChapterItem) {
            return true
        } else {
            val parentType = data.parentType
            if (parentType == 0) {
                return data.chapterSection != 1
            } else if (parentType == 2) {
                return playIndex != 0
            }
        }
    }
    return true
}

fun PlayerController.restorePlaybackPosition() {
    var record = 0L
    val item = currentItem
    // The position is kept only when playUrl is non-empty and playback is either before the end or
    // auto-next is on. It is read before reportPosition runs, and the seek returns to that saved
    // value when it is above zero.
    if (!item?.playUrl.isNullOrEmpty() && (currentPosition < duration || AutoNextSetting().isAutoNext)) {
        record = currentPosition
    }
    if (this is PositionReporter) {
        this.reportPosition()
    }
    if (record > 0) {
        seekTo(record)
    }
}
