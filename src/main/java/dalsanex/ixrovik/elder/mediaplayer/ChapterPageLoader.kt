/*
 * Fetches neighbouring pages of a book's chapter list for the player's playlist. loadNext and
 * loadPrevious read the page number carried by the current chapter item and request the page after
 * or before it. loadChapterPage builds the remote request from any cached book detail and wraps
 * each returned chapter as a playlist item. The observers deliver results on the main thread. When
 * a radio item reaches an empty next page, the observer moves on to the next book's first
 * requested page and keeps the same callback.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.bookChapterToResourceChapterItem
import dalsanex.ixrovik.elder.utils.parseBookDetail
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import base.AppContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import app.playerapi.PlaylistLoader
import app.elder.account2.RemoteApi

class ChapterPageLoader : PlaylistLoader {
    override fun loadNext(
        currentMusicItem: MusicItem<*>,
        callback: PlaylistLoader.PlaylistLoadCallback
    ) {
        // Only items with dataType 1 hold a ResourceChapterItem, so the cast on the next line
        // relies on this check. A missing network skips straight to the final error.
        if (currentMusicItem.dataType == 1
            && NetworkUtils.isNetworkAvailable(AppContext.provide())
        ) {
            val chapterItem = currentMusicItem.data as ResourceChapterItem
            // Paging applies only to parentType 0. For example, an item from page 3 requests page
            // 4.
            if (chapterItem.parentType == 0) {
                subscribeToPage(
                    loadPageFor(
                        chapterItem,
                        chapterItem.pageNum + 1,
                        0
                    ),
                    currentMusicItem,
                    callback
                )
                // The return stops the "no next page" error from also firing, because the result
                // arrives later through NextPageObserver.
                return
            }
            // This point is reached only when parentType is not 0. If the network is still up, the
            // code falls through to the final error below.
            if (!NetworkUtils.isNetworkAvailable(AppContext.provide())) {
                MessageToast.showMessage(AppContext.provide(), "当前无网络,无法获取数据")
                callback.onError("当前无网络,无法获取数据")
                return
            }
        }
        // Non-chapter items, no network, and chapters whose parentType is not 0 all end here.
        callback.onError("没有下一页数据")
    }

    override fun getParentType(item: MusicItem<*>?): Int {
        // Returns -1 for a null item or non-chapter data, so callers can tell it apart from real
        // parent types such as 0.
        return if (item?.data is ResourceChapterItem) {
            (item.data as ResourceChapterItem).parentType
        } else -1
    }

    private fun loadPageFor(
        chapterItem: ResourceChapterItem,
        requestPageNum: Int,
        defaultSubscribeFrom: Int
    ): Observable<List<MusicItem<*>>> {
        // Requests the page from the chapter's parent book, carrying the book's name and cover
        // onto the new items.
        return loadChapterPage(
            chapterItem.parentId,
            chapterItem.parentName,
            chapterItem.cover,
            requestPageNum,
            defaultSubscribeFrom
        )
    }

    private fun subscribeToPage(
        observable: Observable<List<MusicItem<*>>>,
        musicItem: MusicItem<*>,
        callback: PlaylistLoader.PlaylistLoadCallback
    ) {
        // A fresh NextPageObserver is created for each request. The loader is passed in so the
        // observer can chain to another book.
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(NextPageObserver(callback, musicItem, this))
    }

    override fun loadPrevious(currentMusicItem: MusicItem<*>, callback: PlaylistLoader.PlaylistLoadCallback) {
        // The && short-circuits, so the cast happens only after dataType is confirmed to be 1.
        if ((currentMusicItem.dataType == 1) && (currentMusicItem.data as ResourceChapterItem).parentType == 0) {
            val chapterItem = currentMusicItem.data as ResourceChapterItem
            // Page 1 has no previous page. For example, pageNum 2 requests page 1, while pageNum 1
            // falls through to the error.
            if (chapterItem.pageNum > 1) {
                loadPageFor(
                    chapterItem,
                    chapterItem.pageNum - 1,
                    1
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(PreviousPageObserver(callback))
                return
            }

        }
        callback.onError("没有上一页数据")
    }


    private class PreviousPageObserver(private val callback: PlaylistLoader.PlaylistLoadCallback) :
        DisposableObserver<List<MusicItem<*>>>() {
        override fun onNext(t: List<MusicItem<*>>) {
            // The whole emitted list is handed over as the previous page.
            callback.onPreviousPage(t)
        }

        override fun onError(e: Throwable) {
            callback.onError("获取上一页失败")
        }

        override fun onComplete() {}
    }

    private class NextPageObserver(
        private val callback: PlaylistLoader.PlaylistLoadCallback,
        private val musicItem: MusicItem<*>,
        private val loader: ChapterPageLoader
    ) : DisposableObserver<List<MusicItem<*>>>() {
        override fun onNext(t: List<MusicItem<*>>) {
            // An empty list means the current book has no further page. Radio items may continue
            // with another book instead of failing.
            if (t.isNotEmpty()) {
                callback.onNextPage(t)
            } else {
                // 加载下一个广播
                if (RadioBookPlayer.isRadioItem(musicItem)) {
                    // 是广播数据
                    val nextEntityId = RadioBookPlayer.getNextEntityId(musicItem)
                    // A null id means there is no following entry, so the "no next page" error is
                    // reported.
                    if (nextEntityId != null) {
                        // 查到下一本书
                        loader.subscribeToPage(
                            RadioBookPlayer.getBookDetail(nextEntityId)
                                .observeOn(Schedulers.io())
                                .flatMap {
                                    // Runs on the io scheduler because loadChapterPage queries the
                                    // database synchronously before it builds its request.
                                    loader.loadChapterPage(it.id, it.name, it.cover, 0, 0)
                                }, musicItem, callback)
                        // The return skips the error. The chained request reports through a new
                        // NextPageObserver that uses the same musicItem and callback.
                        return
                    }
                }
                callback.onError("没有下一页数据")
            }

        }

        override fun onError(e: Throwable) {
            callback.onError("获取下一页失败")
        }

        override fun onComplete() {}

    }


    private fun loadChapterPage(
        bookId: Long,
        bookName: String,
        cover: String,
        targetPage: Int,
        referenceSource: Int
    ): Observable<List<MusicItem<*>>> {
        // The database lookup runs on whatever thread calls this method. In the chained radio
        // case, that is the io scheduler.
        val cachedDetail = AppDataBaseManager.getDatabase().resourceDetailDao()
            .findByEntity(0, bookId)

        val detail = cachedDetail?.parseBookDetail()
        // If no cached detail exists, both sort and sections fall back to 0.
        val sort = detail?.sort ?: 0
        val sections = detail?.sections ?: 0
        return RemoteApi.observeChapters(
            273, bookId, targetPage,
            sort, sections, true
        )
            .observeOn(Schedulers.io())
            .map { chapters ->
                chapters.map {
                    // Each chapter becomes a dataType 1 item, which matches the check in loadNext
                    // and loadPrevious. targetPage is passed into the conversion together with the
                    // book fields.
                    MusicItem(
                        null,
                        1,
                        it.bookChapterToResourceChapterItem(
                            bookId,
                            bookName,
                            cover,
                            targetPage
                        )
                    )
                }
            }
    }
}
