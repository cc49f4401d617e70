/*
 * Stores the playback position each time the player reports progress and refreshes the
 * recent-listen entry for chapter items. onProgress queues saveRecord on a dedicated single-thread
 * executor, off the caller's thread. saveRecord keeps one stored record, passes the item to
 * RadioBookPlayer, and for dataType 1 or 2 builds a SyncRecentListen from the chapter, adding
 * cached book details when found, before upserting it.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.utils.RecentListenSync
import dalsanex.ixrovik.elder.utils.formatDateTime
import dalsanex.ixrovik.elder.utils.parseBookDetail
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import entity.AuxiliaryRecordEntity
import app.playerapi.ProgressListener
import java.util.Date
import java.util.concurrent.Executors

/**
 * 播放进度记录器
 */
class PlayProgressRecorder : ProgressListener {
    companion object {
        //播放进度保存线程池
        private val threadPool = Executors.newSingleThreadExecutor()
        private fun saveRecord(
            musicItem: MusicItem<*>,
            progressInMs: Long,
            emitter: io.reactivex.ObservableEmitter<Any>
        ) {
            val dao = AppDataBaseManager.getDatabase().playRecordDao()
            //只保存一条记录
            val dataType = musicItem.dataType
            val gson = com.google.gson.Gson()
            val dataJson = gson.toJson(musicItem.data) ?: ""
            // Only dataType 2 and 3 keep their play URL; any other type, such as 1, stores null.
            val playUrl = if (dataType == 2 || dataType == 3) {
                musicItem.playUrl
            } else {
                null
            }
            val entity = AuxiliaryRecordEntity(
                dataType,
                progressInMs,
                musicItem.totalTime,
                playUrl,
                dataJson,
                getExtrasJsonString(musicItem)
            )
            // Clearing first keeps the table at one row holding the latest position.
            dao.deleteAll()
            dao.insert(entity)

            RadioBookPlayer.saveRadioPlayRecord(musicItem)
            //同步最近收听
            if (dataType == 1 || dataType == 2) {
                val chapter = musicItem.data as ResourceChapterItem
                val element = SyncRecentListen()
                // Only parentType 0 (giving 4) and 2 (giving 2) set entityType; any other
                // parentType leaves the field at its default.
                when (chapter.parentType) {
                    0 -> element.entityType = 4
                    2 -> element.entityType = 2
                }
                element.bookId = chapter.parentId
                element.name = chapter.parentName
                element.sonId = chapter.chapterId
                element.listpos = chapter.chapterSection
                element.pagenum = chapter.pageNum
                // Milliseconds are truncated to whole seconds, e.g. 125900 ms becomes 125.
                element.playpos = (progressInMs / 1000).toInt() //播放秒

                element.date = Date().formatDateTime()
                element.updateType = 0
                //获取书籍信息
                val resourceDao = AppDataBaseManager.getDatabase().resourceDetailDao()
                val cache = resourceDao.findByEntity(chapter.parentType, chapter.parentId)
                //目前只处理有声书籍信息
                if (cache != null && chapter.parentType == 0) {
                    val bookDetail = cache.parseBookDetail() as? BookDetail
                    if (bookDetail != null) {
                        element.sum = bookDetail.sections
                        element.cover = bookDetail.cover
                        element.tags = bookDetail.tags
                    }
                }

                RecentListenSync.upsertListen(element, 0)
            }
        }
    }


    override fun onProgress(musicItem: MusicItem<*>, progressInMs: Long) {
        io.reactivex.Observable.create<Any> { emitter -> saveRecord(musicItem, progressInMs, emitter) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.from(threadPool)).subscribe()
    }
}
