/*
 * Rebuilds the player's queue from the single play record stored in the database and exposes the
 * resource name through parentNameData. A record of type 2 is rebuilt from completed downloads
 * whose audio files still exist. Otherwise, for parentType 0, the book detail and the chapter list
 * of the saved chapter's section are fetched remotely. The items are wrapped as MusicItem, the
 * saved chapter gets the stored position and duration, and the queue goes to the controller either
 * at once or, in keep-playing mode, scheduled on the main thread.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import androidx.lifecycle.MutableLiveData
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.utils.AppSettings
import dalsanex.ixrovik.elder.utils.ChapterSectionUtils
import dalsanex.ixrovik.elder.utils.bookChapterToResourceChapterItem
import dalsanex.ixrovik.elder.utils.toResourceChapterItem
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import app.playerapi.PlayerController
import download.DownloadManager2
import io.reactivex.android.schedulers.AndroidSchedulers
import dalsanex.ixrovik.elder.utils.getAudioFile
import util.json.JsonConverter
import ixrovik.dalsanex.mediasupport.MediaSessionManager
import ixrovik.dalsanex.mediasupportexo.updateMediaSessionMetadata

object PlayQueueHelp {
    /**
     * 播放队列对应资源的名称
     */
    val parentNameData = MutableLiveData<String?>()

    /**
     * 恢复上次的播放队列：
     *
     * 已下载的记录：
     * 1. 查询已下载的资源章节
     * 2. 定位到当前播放章节，并且达到记录的 progress
     *
     * 书籍记录：
     * 1. 查询资源详情的 sections 和 sort
     * 2. 根据章节所在 section 请求出章节播放列表
     * 3. 定位到当前播放章节，并且达到记录的 progress
     *
     * @param playerController 播放控制器
     * @return 已恢复播放队列返回 true，否则 false
     */
    fun recoverPlayQueue(playerController: PlayerController): Boolean {
        // Clears any earlier name first, so observers see null if recovery fails. postValue may be
        // called from any thread.
        parentNameData.postValue(null)

        // This early return, like the parse failure below, returns false without blocking
        // commands; only the path that reaches the end sets the block.
        val dbAuxiliaryRecord = AppDataBaseManager.getDatabase().playRecordDao().getRecord()
            ?: // 最后播放音频为空
            return false

        // The record stores the last chapter as JSON, and a null parse ends recovery.
        val currentItem = JsonConverter().fromJson<ResourceChapterItem>(dbAuxiliaryRecord.json, ResourceChapterItem::class.java)
        if (currentItem == null) {
            // 最后播放音频解析失败
            return false
        }
        val dataSource = ArrayList<ResourceChapterItem>()

        // Type 2 marks a downloaded record, and only COMPLETED downloads of the same parent are
        // listed.
        if (dbAuxiliaryRecord.type == 2) {
            val downloadManager: DownloadManager2 = DownloadManager2.getInstance(MainApplication.getApplication())
            val downloadItems = downloadManager.getRecords(
                currentItem.parentType, currentItem.parentId,
                DownloadFlag.COMPLETED
            )
            if (downloadItems != null) {
                val iter = downloadItems.iterator()
                while (iter.hasNext()) {
                    val record = iter.next()
                    val outFile = record.getAudioFile()
                    // Entries whose audio file is missing on disk are skipped, so the queue holds
                    // only local files that exist.
                    if (!outFile.exists()) {
                        continue
                    }

                    dataSource.add(record.toResourceChapterItem())
                }
            }
        } else if (currentItem.parentType == 0) {
            // Only parentType 0 is rebuilt remotely; any other non-download record leaves the list
            // empty, so recovery fails.
            val resourceDetail = RemoteApi.loadBookDetailSync(
                273,
                currentItem.parentId
            )
            if (resourceDetail != null) {
                // The section number is worked out from the saved chapterSection and the detail's
                // sort and sections, and only that section's chapters are fetched.
                val section = ChapterSectionUtils.INSTANCE.getSectionNumber(
                    currentItem.chapterSection,
                    resourceDetail.sort,
                    resourceDetail.sections
                )
                val chapterList = RemoteApi.getChapterList(
                    273,
                    currentItem.parentId, section, resourceDetail.sort, resourceDetail.sections
                )
                if (chapterList != null) {
                    for (chapter in chapterList) {
                        dataSource.add(
                            chapter.bookChapterToResourceChapterItem(
                                resourceDetail.id, resourceDetail.name, resourceDetail.cover,
                                section
                            )
                        )
                    }
                }
                // Drops chapters whose state is -2 before the queue is built.
                removeInvalidItems(dataSource)
            }
        }

        if (dataSource.isNotEmpty()) {
            val playList = ArrayList<MusicItem<*>>()
            // The queue item type is 2 for downloads and 1 for everything else.
            val type = if (dbAuxiliaryRecord.type == 2)
                2
            else 1
            var position: Long = 0
            var index = 0
            var playItem: MusicItem<ResourceChapterItem>

            for (i in dataSource.indices) {
                val item = dataSource[i]
                playItem = MusicItem(item.path, type, item)
                // Matched by parent type, parent id and chapter id. If nothing matches, index and
                // position stay 0, so the first item starts from the beginning.
                if (currentItem.parentType == item.parentType && currentItem.parentId == item.parentId &&
                    currentItem.chapterId == item.chapterId
                ) {
                    // 当前
                    position = dbAuxiliaryRecord.position
                    index = i

                    // Only the matched item gets the stored duration as its total time.
                    playItem.setTotalTime(dbAuxiliaryRecord.duration)
                }
                playList.add(playItem)
            }

            if (playList.isNotEmpty() && index < playList.size) {
                // Sets the resume point before the queue is started, for example position 90000 on
                // the item at index 3.
                playerController.setResume(position, playList.get(index))
                val keepPlayingMode = AppSettings.getBoolean("setting_play_continue_last", false)
                val extras = parseExtrasJson(dbAuxiliaryRecord.extrasJson)
                // The other branch uses playQueue and also refreshes the session metadata and
                // posts the parent name, which this main-thread branch does not do.
                if (keepPlayingMode) {
                    // the player is used on the main thread only (ExoPlayer checks it)
                    AndroidSchedulers.mainThread().scheduleDirect { playerController.playWithExtra(playList, index, extras) }
                } else {
                    playerController.playQueue(playList, index, extras)
                    MediaSessionManager.updateMediaSessionMetadata { true }
                    val chapter = playList[index].data as? ResourceChapterItem
                    parentNameData.postValue(chapter?.parentName)
                }

                return true
            }
        }

        // Reached only when no queue could be built; after this, session commands are blocked.
        MediaSessionPlayerControllerCallback.setCommandsBlocked(true)

        return false
    }

    /**
     * Removes items in place through the iterator, which avoids a ConcurrentModificationException;
     * a null or empty list is left as it is.
     */
    private fun removeInvalidItems(yourList: MutableList<ResourceChapterItem>?) {
        if (yourList == null || yourList.isEmpty()) {
            return
        }

        val iterator = yourList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().state == -2) {
                iterator.remove()
            }
        }
    }
}
