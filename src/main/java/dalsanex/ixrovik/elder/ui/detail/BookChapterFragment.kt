/*
 * Shows a book's chapter list one page at a time and checks whether a batch download may start.
 * readArguments builds a ChapterListViewModel from resourceId and resourceDetail and subscribes to
 * it. Each refreshDataLive result goes one of two ways: load-more results are appended, and all
 * other results go through refreshChapters. refreshChapters either prepends earlier chapters after
 * a pull or replaces the whole list. The observers use viewLifecycleOwner, so readArguments has to
 * run while the fragment has a view. getViewLifecycleOwner throws if there is no view.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.adapter.BaseListAdapter
import app.detail.ChapterListViewModel
import app.util.StorageUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.common.ex.finishLoadMore
import dalsanex.ixrovik.elder.ui.common.ex.finishRefreshAndLoadMore
import dalsanex.ixrovik.elder.ui.detail.adapter.ChapterListAdapter
import dalsanex.ixrovik.elder.ui.detail.model.BaseResourceDetail
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem
import dalsanex.ixrovik.elder.ui.settings.DownloadSettingActivity
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import dalsanex.ixrovik.elder.utils.AppSettings
import dalsanex.ixrovik.elder.utils.DownloadTools
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.parseBookDetail
import dialog.ElderDialog2

class BookChapterFragment : BaseChapterFragment<BookChapter>() {

    companion object {
        /**
         * The argument keys are plain strings, so anything that reads these arguments must spell
         * them the same way. Both flags default to false.
         */
        fun newInstance(
            id: Long,
            detail: BookDetail,
            isHideMenu: Boolean = false,
            isKeepPlayListExtrasData: Boolean = false
        ): BookChapterFragment {
            return BookChapterFragment().apply {
                arguments = bundleOf(
                    "id" to id,
                    "data" to detail,
                    "isHideMenu" to isHideMenu,
                    "isKeepPlayListExtrasData" to isKeepPlayListExtrasData
                )
            }
        }
    }

    /**
     * Also used as the entity type when checkDownload looks up the cached detail. It matches the 0
     * that BookDetailFragment.getResourceType returns.
     */
    override val listType: Int
        get() = 0

    // Shows a dialog and returns false when downloading is not possible right now.
    private fun checkDownload(): Boolean {
        // With no attached activity the check passes, so onDownloadSelected goes on to start the
        // download.
        val mContext: Context = activity ?: return true
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            MessageToast.showMessage(mContext, "当前无网络，请检查网络连接")
            return false
        }
        // The Wi-Fi-only setting defaults to true if it was never stored. On mobile data the
        // download is therefore blocked unless the user has turned that setting off.
        if (!NetworkUtils.isWifiConnected(mContext) && AppSettings.getBoolean(
                "setting_download_with_only_wifi",
                true
            )
        ) {
            ElderDialog2.Builder(mContext)
                .setTitleText(mContext.getString(R.string.dialog_download_title))
                .setMessage(mContext.getString(R.string.dialog_download_only_wifi_tip))
                .setLeftAction(mContext.getString(R.string.dialog_download_button_not_download)) { dialog -> dialog.dismiss() }
                .setRightAction(mContext.getString(R.string.dialog_download_button_setting)) { dialog ->
                    val intent = Intent(mContext, DownloadSettingActivity::class.java)
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK. Here the context comes from activity, so the flag is
                    // normally not added.
                    if (mContext !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    mContext.startActivity(intent)
                    dialog.dismiss()
                }.build().show()
            return false
        } else if (!DownloadTools.hasDownloadQuota()) {
            ElderDialog2.Builder(mContext)
                .setTitleText(mContext.getString(R.string.dialog_download_title))
                .setMessage(mContext.getString(R.string.dialog_download_max_count_tip))
                .setLeftAction(mContext.getString(R.string.dialog_download_button_not_download)) { dialog -> dialog.dismiss() }
                .setRightAction(mContext.getString(R.string.dialog_download_button_vip)) { dialog ->
                    val intent = Intent(mContext, VipActivity::class.java)
                    if (mContext !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    mContext.startActivity(intent)
                    dialog.dismiss()
                }.build().show()
            return false
        } else if (!StorageUtils.hasEnoughFreeSpace()) {
            ElderDialog2.Builder(mContext)
                .setTitleText(mContext.getString(R.string.dialog_download_title))
                .setMessage(mContext.getString(R.string.dialog_download_free_space_tip))
                .clearLeftButton()
                .setRightAction(mContext.getString(R.string.dialog_download_know)) { dialog -> dialog.dismiss() }
                .build().show()
            return false
        } else {
            // The cached detail is found by listType and resourceId. If there is no cache row, or
            // isDown is null, the value counts as 0 and the download is allowed. For example,
            // isDown = 1 shows the cannot-download dialog and returns false.
            val cache =
                AppDataBaseManager.getDatabase().resourceDetailDao().findByEntity(listType, resourceId)
            val detail: BaseResourceDetail? = cache?.parseBookDetail()
            if ((detail?.isDown ?: 0) != 0) {
                ElderDialog2.Builder(mContext)
                    .setTitleText(mContext.getString(R.string.dialog_download_title))
                    .setMessage(mContext.getString(R.string.dialog_download_can_not_down))
                    .clearLeftButton()
                    .setRightAction(mContext.getString(R.string.dialog_download_know)) { dialog -> dialog.dismiss() }
                    .build().show()
                return false
            }
        }
        // Reached only when every check above has passed.
        return true
    }

    private fun observeViewModel() {
        viewModel.refreshDataLive.observe(viewLifecycleOwner) {
            if (it!!.isLoadMore) {
                appendChapters(it)
            } else {
                refreshChapters(it)
            }
        }
        // Each emission replaces playerMusicItems entirely, so it always mirrors the latest
        // playlist.
        viewModel.getPlaylistLiveData().observe(viewLifecycleOwner) {
            playerMusicItems.clear()
            playerMusicItems.addAll(it)
        }
    }

    private fun appendChapters(refreshData: RefreshData<List<BookChapter>>) {
        // The spinner is stopped before data is checked, so a failed load still ends the loading
        // indicator.
        smartRefreshLayout.finishLoadMore(refreshData.hasMore, false)
        val data =
            refreshData.data ?: run {
                MessageToast.showMessage(requireContext(), "上拉加载失败")
                return
            }
        adapter.appendAll(data)
    }

    private fun refreshChapters(refreshData: RefreshData<List<BookChapter>>) {
        smartRefreshLayout.finishRefreshAndLoadMore(refreshData.hasMore, false)
        // Any earlier error or empty state is cleared first, so only the result below decides what
        // is shown.
        uiStateHelp.clearState()
        val data = refreshData.data
        // A pull puts earlier chapters at the top. Scrolling to data.size - 1 lands on the last
        // inserted item, so the reader stays next to the chapter that was first before. For
        // example, 20 prepended chapters scroll to position 19.
        if (refreshData.isPull) {
            if (data == null) {
                MessageToast.showMessage(requireContext(), "下拉刷新失败")
            } else {
                if (data.isNotEmpty()) {
                    adapter.addAllAt(0, data)
                    scrollToPosition(data.size - 1)
                }
            }
        } else {
            // A full load with null data shows the error state, and an empty list shows the empty
            // state.
            if (data == null) {
                uiStateHelp.showState("error")
            } else {
                if (data.isNotEmpty()) {
                    adapter.replaceAll(data)
                    // Only while reloading does the list jump to the chapter found by
                    // findChapterIndex. A plain load stays at the top.
                    if (viewModel.isReloading()) {
                        scrollToPosition(findChapterIndex(data))
                    }
                    (adapter as ChapterListAdapter<*>).setCurrentChapterId(playingChapterId)
                } else {
                    uiStateHelp.showState("empty")
                }
            }
        }
    }

    /**
     * Set in readArguments. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ChapterListViewModel

    override fun readArguments() {
        super.readArguments()
        // super.readArguments comes first because the factory reads resourceId and resourceDetail,
        // which must already be filled in.
        val factory = ChapterListViewModel.ChapterListFactory(resourceId, resourceDetail)
        viewModel = ViewModelProvider(this, factory).get(ChapterListViewModel::class.java)
        observeViewModel()
    }

    /**
     * Picking a page sets it on the view model, then does a full non-pull reload of that page.
     */
    override fun onChapterSelected(chapter: ChapterSectionItem) {
        viewModel.setCurrentPage(chapter.pageNum)
        requestData(false)
    }

    /**
     * The selected positions reach the view model only when checkDownload allows it. Otherwise the
     * dialogs it shows are the only feedback.
     */
    override fun onDownloadSelected(selection: List<Int>) {
        if (!checkDownload()) return
        viewModel.startBatchDownload(selection)
    }

    override fun createAdapter(): BaseListAdapter<BookChapter> {
        return ChapterListAdapter()
    }

    override fun viewModelLoadMore() {
        viewModel.loadData()
    }

    override fun viewModelLoadData(b: Boolean) {
        viewModel.refresh(b)
    }

    override fun getTrackId(): String {
        return ""
    }
}
