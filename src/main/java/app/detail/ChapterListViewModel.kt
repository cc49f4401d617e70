/*
 * Keeps a paged window of a resource's chapters, 50 per page, loading pages from RemoteApi and
 * mirroring the loaded chapters into a playlist exposed through LiveData. previousPage and
 * nextPage mark the first and last loaded pages: loadPage replaces the window with one page,
 * loadData appends the page after nextPage, and refresh either prepends the page before
 * previousPage or reloads a page. Each chapter is tagged with its page, its download permission
 * and its stored download state before it becomes a playlist item. The starting page comes from
 * the player's current item when it belongs to this resource, and startBatchDownload queues the
 * missing free chapters of chosen pages for download.
 */
package app.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import base.AppContext
import download.DownloadManager2
import app.download.dao.AudioDownloadDao
import app.elder.account2.RemoteApi
import app.elder.user.UserPrefs
import app.playerconfig.PlayerHolder
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.base.BaseRefreshViewModel
import dalsanex.ixrovik.elder.ui.detail.model.BaseResourceDetail
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.utils.DownloadTools
import dalsanex.ixrovik.elder.utils.bookChapterToResourceChapterItem
import dalsanex.ixrovik.elder.utils.chapterToDownloadAudioBean
import dalsanex.ixrovik.elder.utils.getAudioFile
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class ChapterListViewModel(
    private var resourceId: Long,
    private var resourceDetail: BaseResourceDetail?
) : BaseRefreshViewModel<BookChapter>() {

    companion object {
        private const val PAGE_SIZE = 50
    }
    /**
     * Set true only by a refresh that reloads the current page, and set false only by a refresh of
     * page 1; loadPage itself leaves it unchanged.
     */
    private var reloading = false
    private var downloadSubscription: Disposable? = null
    /**
     * previousPage and nextPage begin at 1 whatever page init restores into currentPage; loadPage
     * resets all three to the loaded page.
     */
    private var previousPage: Int = 1
    private var nextPage: Int = 1
    private var currentPage: Int = 1
    private val playlist = ArrayList<MusicItem<*>>()
    private val playlistLiveData = MutableLiveData<List<MusicItem<*>>>()

    init {
        currentPage = findSavedPage()
    }

    private fun findSavedPage(): Int {
        val playerImpl = PlayerHolder.getInstance().getController()
        val item = playerImpl?.getCurrentItem()
        if (item != null) {
            // Restores the page only when the playing chapter belongs to this resource, so another
            // resource's playback starts this list at page 1.
            val chapterItem = item.getData() as ResourceChapterItem
            return if (chapterItem.parentId == this.resourceId) chapterItem.pageNum else 1
        } else {
            return 1
        }
    }

    private fun updateDownloadState(bookChapter: BookChapter) {
        bookChapter.setEntityId(resourceId)
        bookChapter.setEntityType(0)
        // The record is looked up by this mission id and the current user id; when no record is
        // found, the chapter keeps whatever download state it already had.
        val missionId = DownloadTools.createMissionId2(
            0,
            resourceId,
            bookChapter.getId()
        )
        val userId = UserPrefs.getUserId().toString()
        AudioDownloadDao.getInstance(AppContext.getContext()).findRecord(missionId, userId)?.let {
            bookChapter.setDownloadState(it.getFlag())
        }
    }

    private fun toPlaylistItems(rawData: List<BookChapter>): ArrayList<MusicItem<ResourceChapterItem>> {
        val playlistItems = ArrayList<MusicItem<ResourceChapterItem>>()
        // Each item carries currentPage, so callers set currentPage to the loaded page before
        // converting; loadData, for example, sets it to nextPage in the same step just before this
        // call.
        rawData.forEach { chapter ->
            val chapterItem = chapter.bookChapterToResourceChapterItem(
                this.resourceId,
                resourceDetail!!.getName(),
                resourceDetail!!.getCover(),
                this.currentPage
            )
            val musicItem = MusicItem(1, chapterItem)
            playlistItems.add(musicItem)
        }

        return playlistItems
    }

    fun getPlaylistLiveData(): MutableLiveData<List<MusicItem<*>>> {
        return playlistLiveData
    }

    fun isReloading(): Boolean {
        return reloading
    }

    fun loadPage(page: Int) {
        RemoteApi.observeChapters(
            273,
            this.resourceId,
            page,
            0,
            0,
            true
        )
            .subscribeOn(Schedulers.io())
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // A chapter is downloadable only when the detail reports isDown() as 0; a null
                // detail makes the comparison false.
                it.forEach { chapter ->
                    chapter.setCanDown(resourceDetail?.isDown() == 0)
                    chapter.setPageNum(page)
                    updateDownloadState(chapter)
                }
            }
            .doOnNext {
                // Collapses the window to the single loaded page, so later appends and prepends
                // step outward from it.
                this.previousPage = page
                this.nextPage = page
                this.currentPage = page
            }
            .doOnNext {
                // Replaces rather than appends, because this page is now the whole window.
                playlist.clear()
                playlist.addAll(toPlaylistItems(it))
                playlistLiveData.value = playlist
            }
            .subscribe(createPagePager(false, false, PAGE_SIZE))
    }
    
    fun setCurrentPage(page: Int) {
        this.currentPage = page
    }

    fun startBatchDownload(pageList: List<Int>) {
        val totalCount = pageList.size
        // interval emits 0, 1, 2 and so on every two seconds, and take stops after one tick per
        // page, so three pages are requested at 0 s, 2 s and 4 s; an empty list requests nothing.
        downloadSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
            .take(totalCount.toLong())
            .map { pageList[it.toInt()] }
            .flatMap { page ->
                RemoteApi.observeChapters(
                    273,
                    resourceId,
                    page,
                    0,
                    0,
                    true
                )
            }
            .map {
                // Keeps only free chapters, converted to download beans.
                var list = mutableListOf<DownloadAudioBean>()
                it.forEach { chapter ->
                    if (chapter.isFree) {
                        list.add(chapter.chapterToDownloadAudioBean(0, resourceDetail!!))
                    }
                }
                list
            }
            .map {
                var list = mutableListOf<DownloadAudioBean>()
                val application = MainApplication.getApplication()
                it.forEach { downloadAudioBean ->
                    val missionId = downloadAudioBean.getMissionId()
                    val mission2 = DownloadManager2.getInstance(application).getRecord(missionId)
                    var file: File? = null
                    if (mission2 != null) {
                        file = mission2.getAudioFile()
                    }
                    // A chapter is kept when it has no record or when its record's audio file is
                    // missing from disk, so chapters already on disk are skipped.
                    if (file == null || !file.exists()) {
                        list.add(downloadAudioBean)
                    }
                }
                list
            }
            .subscribe { downloadableList ->
                val finalList = mutableListOf<DownloadAudioBean>()
                // The cap below applies to each page's batch separately, because subscribe runs
                // once per fetched page.
                if (!UserPrefs.isVipActive()) {
                    val maxCount = SharedPrefs.instance.getInt2(
                        "app_elder_preferences",
                        "download_max_count",
                        100
                    )
                    // A cap of 0 or less disposes the whole batch, so pages not yet requested are
                    // dropped too.
                    if (maxCount <= 0) {
                        downloadSubscription?.dispose()
                        return@subscribe
                    }
                    // For example, with a cap of 30 and 45 missing chapters on a page, only the
                    // first 30 are queued.
                    if (downloadableList.size > maxCount) {
                        finalList.addAll(downloadableList.subList(0, maxCount))
                    } else {
                        finalList.addAll(downloadableList)
                    }
                } else {
                    finalList.addAll(downloadableList)
                }
                DownloadManager2.getInstance(MainApplication.getApplication()).addMissions(finalList).start()
                DownloadTools.upDownloadMaxCount(finalList.size)
            }
        // The subscription is handed to the application object rather than kept by this view
        // model.
        downloadSubscription?.let { MainApplication.getApplication().setDisposable(it) }
    }

    override fun loadData() {
        // Advanced before the request and undone in doOnError, so a failed load leaves nextPage on
        // the last loaded page and the next call retries the same page.
        this.nextPage++
        RemoteApi.observeChapters(
            273,
            this.resourceId,
            this.nextPage,
            0,
            0,
            true
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                it.forEach { chapter ->
                    chapter.setCanDown(resourceDetail?.isDown() == 0)
                    chapter.setPageNum(this.nextPage)
                    updateDownloadState(chapter)
                }
            }
            .doOnNext {
                this.currentPage = nextPage
                // Appended after the chapters already in the playlist.
                playlist.addAll(toPlaylistItems(it))
                playlistLiveData.value = playlist
            }
            .doOnError { this.nextPage-- }
            .subscribe(createPagePager(false, true, PAGE_SIZE))
    }

    override fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            // When page 1 is already the first loaded page, a pull to refresh reloads page 1 alone
            // instead of prepending.
            if (this.previousPage == 1) {
                this.reloading = false
                loadPage(1)
            } else {
                // For example, with pages 3 to 4 loaded, previousPage becomes 2 and page 2 is
                // prepended; on failure, doOnError puts it back to 3.
                this.previousPage--
                if (this.previousPage < 1) this.previousPage = 1

                RemoteApi.observeChapters(
                    273,
                    this.resourceId,
                    this.previousPage,
                    0,
                    0,
                    true
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        it.forEach { chapter ->
                            chapter.setCanDown(resourceDetail?.isDown() == 0)
                            chapter.setPageNum(this.previousPage)
                            updateDownloadState(chapter)
                        }
                    }
                    .doOnNext {
                        this.currentPage = previousPage
                        // Inserted at index 0 so the earlier page comes before the pages already
                        // shown.
                        playlist.addAll(0, toPlaylistItems(it))
                        playlistLiveData.value = playlist
                    }
                    .doOnError { this.previousPage++ }
                    .subscribe(
                        createPagePager(
                            isRefresh,
                            false,
                            PAGE_SIZE
                        )
                    )
            }
        } else {
            // Any other refresh reloads the current page, replacing the whole window.
            this.reloading = true
            loadPage(this.currentPage)
        }
    }

    class ChapterListFactory(
        private val resourceId: Long,
        private val resourceDetail: BaseResourceDetail?
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and the cast is unchecked, so this factory only suits requests for
         * ChapterListViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChapterListViewModel(resourceId, resourceDetail) as T
        }
    }
}
