/*
 * Lists one resource's completed downloads for the current user and plays them from the local
 * records. loadData reads the records on an io thread, rebuilds the musicItems playlist in
 * doOnNext and hands the list to a ListObserver. A row click uses its position as an index into
 * both lists, so musicItems has to stay in step with the adapter's items. After each removal the
 * playlist is rebuilt to keep that true. A local broadcast receiver is registered in onViewCreated
 * and removed in onDestroyView, and each time it fires it re-marks the chapter the player is on.
 */
package dalsanex.ixrovik.elder.ui.download

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.AppContext
import app.adapter.BaseListAdapter
import app.download.dao.AudioDownloadDao
import app.elder.user.UserPrefs
import app.playerconfig.PlayerHolder
import app.player.NotificationUpdater
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.base.simplerecycler.SimpleRecyclerFragment
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.PayHelper
import dalsanex.ixrovik.elder.utils.recordToPagedChapterItem
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import dialog.ElderDialog2
import dialog.ElderDialog2.ClickListener
import download.DownloadManager2
import download.list.DownloadedListAdapter
import download.list.DownloadedListAdapter.DownloadedItemClickListener
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 已下载列表
 */
class DownloadedListFragment : SimpleRecyclerFragment<DownloadAudioRecord>(), DownloadedItemClickListener {
    /**
     * Resource whose downloads are shown. It is read from the "id" argument before the super call
     * in onViewCreated and stays 0 when there are no arguments.
     */
    private var resourceId: Long = 0

    /**
     * Built from the same records in the same order as the adapter, so an adapter position is also
     * an index here.
     */
    private val musicItems: MutableList<MusicItem<*>> = ArrayList()

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun createAdapter(): BaseListAdapter<DownloadAudioRecord> {
        val adapter: DownloadedListAdapter = DownloadedListAdapter(this)
        // The observer is tied to the view lifecycle, and every change to the items goes to
        // onRecordsChanged so an empty list shows the empty state.
        adapter.itemsLiveData.observe(
            viewLifecycleOwner
        ) { list: List<DownloadAudioRecord>? ->
            onRecordsChanged(list)
        }
        return adapter
    }

    /**
     * One query returns every record, so there is no further page to fetch.
     */
    override fun loadMore() {}

    override fun loadData(isRefresh: Boolean) {
        val listObserver = ListObserver<DownloadAudioRecord>(this, isRefresh, false, 100)
        // The query runs on an io thread. fillMusicItems runs on the main thread before the
        // ListObserver gets the list, so the playlist is rebuilt before the rows are replaced.
        Observable
            .create { e: ObservableEmitter<List<DownloadAudioRecord>> -> loadDownloads(e) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { list: List<DownloadAudioRecord>? -> fillMusicItems(list) }
            .subscribe(listObserver)
        // The observer is kept in disposables so it is disposed together with the fragment's other
        // subscriptions.
        disposables.add(listObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = arguments
        if (bundle != null) {
            resourceId = bundle.getLong("id")
        }
        super.onViewCreated(view, savedInstanceState)
        // The receiver listens to NotificationUpdater's filter and is unregistered again in
        // onDestroyView.
        context?.let { c ->
            LocalBroadcastManager.getInstance(c).registerReceiver(
                playerStateReceiver,
                NotificationUpdater.createIntentFilter()
            )
        }
    }

    override fun onItemClick(position: Int, record: DownloadAudioRecord) {
        // A record with any known strategy flag needs an active VIP. Without one, the user gets a
        // toast and the buy dialog, and nothing plays.
        if (FlagBitUtils.hasAnyKnownFlag(record.audioStrategy) && !UserPrefs.isVipActive()) {
            context?.let { c ->
                MessageToast.showMessage(
                    c, "您的会员已过期，续费后才能继续收听"
                )
            }
            PayHelper.showBuyVipDialog(context, childFragmentManager)
        } else {
            playRecord(record, position)
        }
    }

    override fun onDeleteClick(position: Int, item: DownloadAudioRecord) {
        // Only the left button deletes. The right button just closes the dialog through
        // DeleteCancelListener.
        context?.let { c ->
            ElderDialog2.Builder(c).setTitleText("删除提醒")
                .setMessage(getString(R.string.download_deletd_dialog_msg, item.audioName))
                .setRightButton(getString(R.string.dialog_btn_cancel), DeleteCancelListener())
                .setLeftButton(getString(R.string.dialog_btn_download_deleted),
                    object : ClickListener {
                        override fun onClick2(dialog: Dialog?) {
                            dialog?.dismiss()
                            removeDownloadRecord(item)
                        }
                    }).build().show()
        }
    }

    /**
     * Deletes the stored record and its file first, then drops the record's row.
     */
    private fun removeDownloadRecord(record: DownloadAudioRecord) {
        DownloadManager2.getInstance(context).markContentForDeletion(record.missionId, true)
        // indexOf finds the row through the record's equality. The row is removed first, and then
        // the playlist is rebuilt from the remaining items so positions line up again.
        adapter.removeAt(adapter.items.indexOf(record))
        fillMusicItems(adapter.items)
    }

    private fun playRecord(record: DownloadAudioRecord, position: Int) {
        // With no controller the click is ignored.
        val manager = PlayerHolder.getInstance().getController() ?: return
        // If the player already holds this resource's chapter with the record's audio id, the
        // click passes 2 to changePlayState while playing and 1 otherwise, and it does not restart
        // the list.
        if (manager.currentItem != null) {
            val data = manager.currentItem.data
            val item = data as ResourceChapterItem
            if (item.parentId == this.resourceId) {
                if (item.chapterId == record.audioId) {
                    manager.changePlayState(if (manager.isPlaying) 2 else 1)
                    return
                }
            }
        }

        // In every other case the whole downloaded playlist is handed over with the clicked
        // position as the start index. For example, the third row starts at musicItems[2].
        manager.playList(musicItems, position)
    }

    private val playerStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            highlightCurrentChapter()
        }
    }
    /**
     * Selects the row whose audio id matches the player's current chapter, but only when that
     * chapter belongs to this resource. Otherwise the selection is left as it is.
     */
    private fun highlightCurrentChapter() {
        val manager = PlayerHolder.getInstance().getController() ?: return
        if (manager.currentItem != null) {
            val data = manager.currentItem.data
            val item = data as ResourceChapterItem
            if (item.parentId == this.resourceId) {
                (adapter as DownloadedListAdapter).setSelectedAudioId(item.chapterId)
            }
        }
    }

    override fun onRefreshResult(
        isRefresh: Boolean,
        list: List<DownloadAudioRecord>?,
        hasNext: Boolean
    ) {
        super.onRefreshResult(isRefresh, list, hasNext)
        // Each load that returns rows marks the playing chapter again, because the new rows arrive
        // after any earlier broadcast.
        if (list?.isNotEmpty() == true) {
            highlightCurrentChapter()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { c ->
            LocalBroadcastManager.getInstance(c).unregisterReceiver(
                playerStateReceiver
            )
        }
    }

    private fun loadDownloads(e: ObservableEmitter<List<DownloadAudioRecord>>) {
        // Asks for COMPLETED records under resourceId for the current user, with the user id
        // passed as a string. It emits the result once and then completes.
        val records = AudioDownloadDao.getInstance(AppContext.getContext())
            .queryRecordsByParent(
                0,
                resourceId,
                DownloadFlag.COMPLETED,
                UserPrefs.getUserId().toString()
            )
        e.onNext(records)
        e.onComplete()
    }

    private fun fillMusicItems(list: List<DownloadAudioRecord>?) {
        // The playlist is rebuilt from scratch each time, and the list must not be null. Each
        // record is converted with recordToPagedChapterItem and wrapped in a MusicItem of type 2.
        musicItems.clear()

        for (record in list!!) {
            val item = record.recordToPagedChapterItem()
            musicItems.add(MusicItem(2, item))
        }
    }

    private fun onRecordsChanged(list: List<DownloadAudioRecord>?) {
        // Only the empty case is handled here. A non-empty list leaves the UI state as it is.
        if (list!!.isEmpty()) {
            uiStateHelp.showState("empty")
        }
    }

    companion object {
        /**
         * Stores the id under "id", the key that onViewCreated reads back into resourceId.
         */
        fun newInstance(id: Long): DownloadedListFragment {
            val fragment = DownloadedListFragment()
            val bundle = bundleOf(
                "id" to id
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getTrackId(): String = "DD2"

    class DeleteCancelListener : ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }
}
