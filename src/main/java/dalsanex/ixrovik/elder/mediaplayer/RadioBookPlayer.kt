/*
 * Starts playback of a book's chapter list, or of a book picked from a radio label, and answers
 * radio-playback queries from the controller's play extras. Each play call chains RxJava steps on
 * IO threads: load the book detail, read the saved listen record, fetch one chapter page and wrap
 * the chapters as MusicItems. On the main thread, an observer then picks the start index and
 * resume offset and hands the list to the controller. The returned LiveData gets 0 for a non-empty
 * list and -1 for an empty list or a failure.
 */
package dalsanex.ixrovik.elder.mediaplayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.RadioPlayRecord
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.model.RadioListModel
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.server.CustomThrowable
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.bookChapterToResourceChapterItem
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Ref
import kotlin.math.max
import app.elder.account2.RemoteApi
import org.json.JSONObject
import app.playerconfig.PlayerHolder

object RadioBookPlayer {

    /**
     * Writes the detail and the listen record into the shared refs as a side effect, so that the
     * later map step and the observer can read them. The page fetched is the record's pagenum, or
     * 1 when there is no record.
     */
    private fun fetchChapterPage(
        bookDetail: Ref.ObjectRef<BookDetail?>,
        bookPlayRecord: Ref.ObjectRef<SyncRecentListen?>,
        it: BookDetail,
    ): Observable<MutableList<BookChapter>> {
        bookDetail.element = it
        bookPlayRecord.element = AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntityAndType(it.id, 4)
        val pageNum = bookPlayRecord.element?.pagenum ?: 1
        return getBookChapters(it.id, pageNum, it.sections, true)
    }

    // 记录的列表位置按每页 50 条换算成页内下标，未命中时再按章节 id 逐个查找
    private fun indexOfListenRecord(listen: SyncRecentListen, list: List<MusicItem<*>>): Int? {
        // For example, listpos 123 gives (123 - 1) % 50 = 22. That slot is used only if its
        // chapterId equals the record's sonId.
        val index = (listen.listpos - 1) % 50
        if (index < list.size) {
            val item = list[index].data as? ResourceChapterItem
            if (item?.chapterId == listen.sonId) {
                return index
            }
        }
        for (idx in list.indices) {
            val item = list[idx].data as? ResourceChapterItem
            if (item?.chapterId == listen.sonId) {
                return idx
            }
        }
        return null
    }

    /**
     * Returns the first item whose chapterSection equals the value, or null when the list is
     * empty, the value is null or nothing matches.
     */
    private fun indexOfChapterSection(list: List<MusicItem<*>>, integer: Int?): Int? {
        if (list.isNullOrEmpty() || integer == null) return null
        for (i in list.indices) {
            val item = list[i].data as? ResourceChapterItem
            if (item?.chapterSection == integer) {
                return i
            }
        }
        return null
    }

    /**
     * integer is the totalSections passed to playBookChapters. It is searched as a chapterSection
     * when there is no listen record or the record does not match.
     */
    private class ChapterListObserver(val data: MutableLiveData<Int?>, val ref: Ref.ObjectRef<SyncRecentListen?>, val integer: Int?) :
        DisposableObserver<List<MusicItem<*>>>() {

        override fun onNext(musicItems: List<MusicItem<*>>) {
            if (musicItems.isNotEmpty()) {
                val controller = PlayerHolder.getInstance().getController()
                if (controller != null) {
                    val bookPlayRecord = ref.element
                    var index = if (bookPlayRecord != null) indexOfListenRecord(bookPlayRecord, musicItems) else null
                    if (bookPlayRecord == null || index == null) {
                        index = indexOfChapterSection(musicItems, integer)
                    }
                    // The record's playpos is multiplied by 1000 and clamped at 0. Without a
                    // record it is 0, so 75 becomes 75000 and a missing record becomes 0.
                    var position = ref.element?.playpos.let { (it ?: 0) * 1000L }
                    position = max(position, 0L)
                    // With no index found, playback starts at item 0 and the offset is dropped, so
                    // a stored position is applied only to the chapter it was matched to.
                    val startIndex = index?.takeIf { it < musicItems.size } ?: 0
                    position = index?.takeIf { it < musicItems.size }?.let { position } ?: 0L
                    controller.setResume(position, musicItems[startIndex])
                    controller.playList(musicItems, startIndex)
                }
                // 0 is posted even when no controller exists, because only a non-empty list
                // decides success here.
                data.value = 0
            } else {
                data.value = -1
            }
        }

        override fun onError(e: Throwable) {
            ToastUtils.showText("数据获取失败，请重试")
            data.value = -1
        }

        override fun onComplete() {
        }
    }

    /**
     * Unlike ChapterListObserver, this observer has no chapterSection fallback: an unmatched
     * record starts at item 0. The label id goes into the play extras, and that is what the radio
     * queries below look for.
     */
    private class RadioChapterObserver(
        private val data: MutableLiveData<Int?>,
        private val ref: Ref.ObjectRef<SyncRecentListen?>,
        private val labelId: Int,
        private val labelEntityIndex: Ref.IntRef
    ) : DisposableObserver<List<MusicItem<*>>>() {

        override fun onNext(musicItems: List<MusicItem<*>>) {
            if (musicItems.isNotEmpty()) {
                val controller = PlayerHolder.getInstance().getController()
                if (controller != null) {
                    val bookPlayRecord = ref.element
                    val index = if (bookPlayRecord != null) indexOfListenRecord(bookPlayRecord, musicItems) else null
                    var position = ref.element?.playpos.let { (it ?: 0) * 1000L }
                    position = max(position, 0L)
                    val startIndex = index?.takeIf { it < musicItems.size } ?: 0
                    position = index?.takeIf { it < musicItems.size }?.let { position } ?: 0L
                    controller.setResume(position, musicItems[startIndex])
                    val extras = JSONObject().putIntExtra("play_list_extras_key_radio_label_id", labelId)
                    controller.playWithExtra(musicItems, startIndex, extras)
                }
                data.value = 0
            } else {
                data.value = -1
            }
        }

        override fun onError(e: Throwable) {
            // 状态码为 20 时按下一个下标重新加载电台
            if (e is CustomThrowable && e.status == 20 && labelEntityIndex.element >= 0) {
                // The retry calls playRadioChapters with the next entity index and forwards every
                // value of its LiveData into this one. Each further status 20 moves one entity on.
                // Once the index passes the end of the list, entityId stays -1 and the pipeline
                // fails with -401, which ends in the toast. The >= 0 guard skips the retry when no
                // entity index was chosen.
                playRadioChapters(labelId, labelEntityIndex.element + 1).observeForever { data.value = it }
                return
            }
            ToastUtils.showText("数据获取失败，请重试")
            data.value = -1
        }

        override fun onComplete() {
        }
    }

    fun getBookDetail(entityId: Long): Observable<BookDetail> {
        return RemoteApi.observeBookDetail(273, entityId)
    }

    /**
     * Both callers in this object pass descSort = true.
     */
    fun getBookChapters(entityId: Long, page: Int, totalSections: Int, descSort: Boolean): Observable<MutableList<BookChapter>> {
        return RemoteApi.observeChapters(273, entityId, page, 0, totalSections, descSort)
    }

    /**
     * Shared by both play calls and the retry path, so it holds only the most recent pipeline.
     */
    private var disposable: Disposable? = null

    fun playBookChapters(bookId: Long, startChapterId: Int, startChapterSection: Int?, totalSections: Int?): LiveData<Int?> {
        val data = MutableLiveData<Int?>()
        // Any call with a non-zero startChapterId or a bookId of 0 or less gets -1 at once, and no
        // request is made.
        if (startChapterId != 0 || bookId <= 0) {
            data.value = -1
            return data
        }

        val ref = Ref.ObjectRef<BookDetail?>()
        val bookPlayRecord = Ref.ObjectRef<SyncRecentListen?>()

        // Disposing first cancels an earlier book or radio load, so its observer cannot start a
        // second playlist.
        disposable?.dispose()
        disposable = getBookDetail(bookId).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                ref.element = it
                val pageNum: Int
                val sections: Int
                // With an explicit page and section, the stored record is kept only for that same
                // chapter (to resume its position); otherwise the observer matches by chapterSection.
                if (startChapterSection != null && totalSections != null) {
                    bookPlayRecord.element = AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntityAndType(it.id, 4)?.takeIf { r -> r.listpos == totalSections }
                    // For example, startChapterSection 3 with totalSections 120 fetches page 3 and
                    // keeps the record only if its listpos is 120.
                    pageNum = startChapterSection
                    sections = totalSections
                } else {
                    bookPlayRecord.element = AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntityAndType(it.id, 4)
                    pageNum = bookPlayRecord.element?.pagenum ?: 1
                    sections = it.sections
                }
                getBookChapters(it.id, pageNum, sections, true)
            }
            .observeOn(Schedulers.io())
            .map {
                val tmpList = mutableListOf<MusicItem<*>>()
                ref.element?.also { bookDetail ->
                    val pageNum = bookPlayRecord.element?.pagenum ?: startChapterSection ?: 1
                    it.forEach { chapter ->
                        val item = chapter.bookChapterToResourceChapterItem(bookDetail.id, bookDetail.name, bookDetail.cover, pageNum)
                        tmpList.add(MusicItem(null, 1, item))
                    }
                }
                tmpList
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(ChapterListObserver(data, bookPlayRecord, totalSections))
        return data
    }

    fun playRadioChapters(labelId: Int, chapterIndex: Int = -1): LiveData<Int?> {
        disposable?.dispose()
        val ref = Ref.ObjectRef<BookDetail?>()
        val bookPlayRecord = Ref.ObjectRef<SyncRecentListen?>()
        // Holds the chosen entity's position in the label list. RadioChapterObserver reads it to
        // retry with the next entity.
        val labelEntityIndex = Ref.IntRef()
        labelEntityIndex.element = chapterIndex
        val data = MutableLiveData<Int?>()

        disposable = getRadioList(labelId).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                val entityList = it.data?.entityList
                var entityId = -1L
                if (!entityList.isNullOrEmpty()) {
                    // A non-negative chapterIndex picks that entity directly. An index at or past
                    // the end leaves entityId at -1.
                    if (labelEntityIndex.element >= 0 && labelEntityIndex.element < entityList.size) {
                        entityId = entityList[labelEntityIndex.element]
                    } else if (labelEntityIndex.element < 0) {
                        // A negative chapterIndex resumes from the label's saved record, where
                        // indexOf gives -1 when the id is absent. With the list [11, 22, 33] and
                        // currentPlayId 22, the index is 1 and the entity is 22. A missing or
                        // unlisted record falls back to index 0 and entity 11.
                        val radioPlayRecord = AppDataBaseManager.getDatabase().radioPlayRecordDao().findByLabelTypeId(labelId)
                        val currentIndex = radioPlayRecord?.let { entityList.indexOf(it.currentPlayId) } ?: -1
                        labelEntityIndex.element = currentIndex
                        when {
                            radioPlayRecord != null && currentIndex >= 0 -> entityId = radioPlayRecord.currentPlayId
                            entityList.isNotEmpty() -> {
                                labelEntityIndex.element = 0
                                entityId = entityList[0]
                            }
                        }
                    }
                }
                entityId
            }
            .flatMap {
                // An id of 0 or less (an empty list or an out-of-range index) becomes an error
                // with status -401. RadioChapterObserver reports that as a failure instead of
                // retrying.
                if (it > 0) {
                    getBookDetail(it)
                } else {
                    Observable.error<BookDetail>(CustomThrowable(-401, "该电台无可播放的书籍"))
                }
            }
            .observeOn(Schedulers.io())
            .flatMap {
                fetchChapterPage(ref, bookPlayRecord, it)
            }
            .observeOn(Schedulers.io())
            .map {
                val tmpList = mutableListOf<MusicItem<*>>()
                ref.element?.also { bookDetail ->
                    val pageNum = bookPlayRecord.element?.pagenum ?: 1
                    it.forEach { chapter ->
                        val item = chapter.bookChapterToResourceChapterItem(bookDetail.id, bookDetail.name, bookDetail.cover, pageNum)
                        tmpList.add(MusicItem(null, 1, item))
                    }
                }
                tmpList
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(RadioChapterObserver(data, bookPlayRecord, labelId, labelEntityIndex))
        return data
    }

    /**
     * Only items whose shared extras carry a positive label id are recorded. The record is built
     * from that label id and the item's parentId.
     */
    fun saveRadioPlayRecord(musicItem: MusicItem<*>) {
        val extras = getExtrasForItem(musicItem)
        // opt gives null for a missing key and the safe cast gives null for a non-Int value, and
        // both become -1.
        val labelId = extras?.opt("play_list_extras_key_radio_label_id") as? Int ?: -1
        if (labelId <= 0) return
        val chapterItem = musicItem.data as? ResourceChapterItem ?: return
        val record = RadioPlayRecord(labelId, chapterItem.parentId)
        AppDataBaseManager.getDatabase().radioPlayRecordDao().insert(record)
    }

    /**
     * Needs a current item. It reads the controller's extras directly, without the same-parent
     * check of getExtrasForItem.
     */
    fun getRadioLabelId(): Int? {
        val controller = PlayerHolder.getInstance().getController() ?: return null
        if (controller.currentItem == null) return null
        val extras = getCurrentRadioExtras()
        val labelId = extras?.opt("play_list_extras_key_radio_label_id") as? Int ?: -1
        return if (labelId > 0) labelId else null
    }

    fun getRadioList(labelId: Int): Observable<DataResult<RadioListModel>> {
        return RemoteApi.observeRadioList(273, labelId)
    }

    /**
     * Uses the cached label list, not the network. With the list [11, 22, 33] and parentId 22 it
     * returns 33, while 33 (the last id) or an absent id gives null.
     */
    fun getNextEntityId(musicItem: MusicItem<*>): Long? {
        val extras = getExtrasForItem(musicItem)
        val labelId = extras?.opt("play_list_extras_key_radio_label_id") as? Int ?: -1
        if (labelId <= 0) return null
        val chapterItem = musicItem.data as? ResourceChapterItem ?: return null
        val radioList = AppDataBaseManager.getDatabase().radioListCacheDao().findByLabelTypeId(labelId)
        val entityList = radioList?.entityList ?: return null
        val currentIndex = entityList.indexOf(chapterItem.parentId)
        if (currentIndex < 0 || currentIndex >= entityList.size - 1) return null
        return entityList[currentIndex + 1]
    }

    /**
     * Same lookup as getNextEntityId, but it returns the position, so parentId 22 in [11, 22, 33]
     * gives 2.
     */
    fun getNextEntityIndex(musicItem: MusicItem<*>): Int? {
        val extras = getExtrasForItem(musicItem)
        val labelId = extras?.opt("play_list_extras_key_radio_label_id") as? Int ?: -1
        if (labelId <= 0) return null
        val chapterItem = musicItem.data as? ResourceChapterItem ?: return null
        val radioList = AppDataBaseManager.getDatabase().radioListCacheDao().findByLabelTypeId(labelId)
        val entityList = radioList?.entityList ?: return null
        val currentIndex = entityList.indexOf(chapterItem.parentId)
        if (currentIndex < 0 || currentIndex >= entityList.size - 1) return null
        return currentIndex + 1
    }

    /**
     * True only when an item is loaded and the controller's extras hold a positive label id.
     */
    fun isRadioPlaying(): Boolean {
        val controller = PlayerHolder.getInstance().getController() ?: return false
        if (controller.currentItem == null) return false
        val extras = getCurrentRadioExtras()
        val labelId = extras?.opt("play_list_extras_key_radio_label_id") as? Int ?: -1
        return labelId > 0
    }

    /**
     * Goes through getExtrasForItem, so an item from a book other than the playing one is never
     * treated as radio.
     */
    fun isRadioItem(musicItem: MusicItem<*>): Boolean {
        val extras = getExtrasForItem(musicItem)
        val labelId = extras?.opt("play_list_extras_key_radio_label_id") as? Int ?: -1
        return labelId > 0
    }
}
