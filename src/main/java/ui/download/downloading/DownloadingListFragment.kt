/*
 * Lists the current user's unfinished audio downloads and controls them through DownloadManager2:
 * a toggle button starts or pauses every eligible record, a clear button removes them all, and
 * each row can be paused, resumed or deleted. loadData reads records from AudioDownloadDao on an
 * io thread and calls updateStateFromRecords before the rows reach the list. currentState changes
 * only through updateToggleText, and it decides which bulk action a tap on downloadLayout runs.
 * While the user has no active VIP, records whose audioStrategy carries a known flag are skipped
 * in bulk actions and blocked on tap.
 */
package ui.download.downloading

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.adapter.BaseListAdapter
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.base.simplerecycler.SimpleRecyclerFragment
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.elder.utils.DownloadTipHelper
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.recordToDownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import chapter.DownloadCountEvent
import app.download.dao.AudioDownloadDao
import dialog.ElderDialog
import dialog.ElderDialog2
import download.DownloadManager2
import download.list.DownloadingListAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import ui.state.EmptyStateView
import permission.PermissionManager
import uistate.EmptyViewConfig
import app.elder.user.UserPrefs

class DownloadingListFragment : SimpleRecyclerFragment<DownloadAudioRecord>(), DownloadingListAdapter.DownloadingItemClickListener {
    private lateinit var downloadStateText: TextView
    private lateinit var downloadStateIcon: ImageView
    private lateinit var rootView: View

    private var STATE_START = 0
    private val STATE_PAUSE = 1
    /**
     * Starts at STATE_START, so a tap runs startAllDownloads until records with an active flag
     * have been loaded.
     */
    private var currentState = STATE_START

    private var dialog: ElderDialog2? = null

    /**
     * updateToggleText writes downloadStateText, so initViews must bind it before any records
     * arrive.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_downloading_list, container, false)
        rootView = view.findViewById(R.id.root_layout)
        initView(view)
        initViews(view)
        return view
    }
    // 根据记录的下载状态切换按钮文案（全部开始/全部暂停）
    private fun updateStateFromRecords(list: List<DownloadAudioRecord>) {
        // 默认显示“全部开始”
        updateToggleText(STATE_START)
        // Stops at the first WAITING or STARTED record: for [PAUSED, STARTED, FAILED] the label
        // ends as pause-all. An empty list leaves STATE_START.
        for (record in list) {
            if (record.flag == DownloadFlag.WAITING || record.flag == DownloadFlag.STARTED) {
                // 存在 10601/10602 状态的记录时显示“全部暂停”
                updateToggleText(STATE_PAUSE)
                break
            }
        }
    }

    private fun startAllDownloads() {
        // prepareMissions supplies the records, and the non-VIP filter drops restricted ones.
        // concatMap starts each remaining record only after the previous start completes, and
        // toList waits for all of them. If the filter leaves nothing, toList emits an empty list
        // and the label still switches to pause.
        DownloadManager2.getInstance(context).prepareMissions()
            .flatMap { records -> Observable.fromIterable(records.filter { !(FlagBitUtils.hasAnyKnownFlag(it.audioStrategy) && !UserPrefs.isVipActive()) }).concatMap { DownloadManager2.getInstance(context).startDownload(it.recordToDownloadAudioBean()) }.toList().toObservable() }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading("请稍后") }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                updateToggleText(STATE_PAUSE)
            }, {
                // On error the loading view closes and the label keeps its start-all text.
                hideLoading()
            })
    }

    private fun showClearAllDialog() {
        // The dialog is kept in the field so the adapter's flag listener can close it when a
        // download completes.
        context?.let { ctx ->
            dialog = ElderDialog2.Builder(ctx)
                .setTitleText("提示")
                .setMessage("确定清空所有待下载章节吗？")
                .setRightButton("取消", object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
                .setLeftButton("确定", object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog?) {
                        dialog?.dismiss()
                        clearAllRecords()
                    }
                })
                .build()
            dialog!!.show()
        }
    }

    private fun pauseAllDownloads() {
        // Works from the rows shown in the adapter rather than from prepareMissions. It applies
        // the same VIP filter as startAllDownloads, so restricted records are left as they are.
        val list = adapter.items
        val ls = mutableListOf<DownloadAudioBean>()
        for (record in list) {
            if (FlagBitUtils.hasAnyKnownFlag(record.audioStrategy) && !UserPrefs.isVipActive()) {
				// 非 VIP 时跳过受音频策略限制的记录
				continue
			}

            ls.add(record.recordToDownloadAudioBean())
        }
        DownloadManager2.getInstance(context).pauseAll(ls)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading("请稍后") }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // The label returns to start-all only after pauseAll succeeds.
                updateToggleText(STATE_START)
            }, {
                hideLoading()
            })
    }

    /**
     * The label names what a tap on downloadLayout does; the click handler reads currentState.
     */
    private fun updateToggleText(state: Int) {
        // Any value other than STATE_PAUSE is treated as start.
        if (state == STATE_PAUSE) {
            currentState = STATE_PAUSE
            downloadStateText.text = "全部暂停"
        } else {
            currentState = STATE_START
            downloadStateText.text = "全部开始"
        }
    }

    private fun clearAllRecords() {
        // The ids are captured before the chain runs, so the removal covers exactly the rows shown
        // when the user confirmed.
        val ids = getMissionIds()
        // Each flatMap waits for the step before it. On subscribe the application-wide disposable
        // is disposed, then every mission is stopped, then the captured ids are removed.
        DownloadManager2.getInstance(context).prepareMissions()
            .doOnSubscribe { MainApplication.application.disposable?.dispose() }
            .flatMap { DownloadManager2.getInstance(context).stopAll() }
            .flatMap { DownloadManager2.getInstance(context).removeMissions(ids) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading("请稍后") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The rows and the dao records are cleared only on success. On error both are
                // kept.
                hideLoading()
                adapter.clear()
                DownloadManager2.getInstance(context).dao.clearAll()
            }, {
                hideLoading()
            })
    }

    /**
     * The row is looked up when the delete ends, so earlier removals do not shift it.
     */
    private fun deleteRecord(record: DownloadAudioRecord, position: Int) {
        DownloadManager2.getInstance(context).deleteMission(record.missionId, true)
            .subscribe {
                if (context != null) {
                    // The toast is shown only while the fragment still has a context.
                    ToastUtils.showText("已删除该下载文件")
                }
                adapter.removeAt(adapter.items.indexOf(record))
            }
    }

    private fun getMissionIds(): List<String> {
        // Ids follow the adapter's row order.
        return adapter.items.map { it.missionId }
    }

    override fun createLoadingStateStyle(): EmptyViewConfig {
        return EmptyStateView(R.string.download_downloading_list_empty)
    }

    override fun createAdapter(): BaseListAdapter<DownloadAudioRecord> {
        val listAdapter = DownloadingListAdapter(this, object : DownloadingListAdapter.DownloadFlagListener {
            override fun onFlagChanged(flag: Int) {
                // Only a COMPLETED flag closes an open clear or delete dialog. Other flag changes
                // leave it showing.
                if (flag == DownloadFlag.COMPLETED) {
                    dialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                }
            }
        })
        // Bound to viewLifecycleOwner, so it stops when the view is destroyed. Every change to the
        // items posts the new count on EventBus, and an empty list switches the screen to the
        // "empty" state.
        listAdapter.itemsLiveData.observe(viewLifecycleOwner) { records ->
            EventBus.getDefault().post(DownloadCountEvent(records.size))
            if (records.isEmpty()) {
                uiStateHelp.showState("empty")
            }
        }
        return listAdapter
    }

    /**
     * Refresh is off and loadMore does nothing, so loadData is the only way the list is filled.
     */
    override fun isRefreshEnabled(): Boolean {
        return false
    }
    
    override fun getTrackId(): String {
        return "DD5"
    }

    override fun loadMore() {}

    override fun loadData(isRefresh: Boolean) {
        val listObserver = ListObserver(this, isRefresh, false, 1000)
        // doOnNext runs on the main thread before listObserver receives the same records, so the
        // label is set from the list being shown.
        AudioDownloadDao.getInstance(context).queryRecordsByFlag(10, UserPrefs.getUserId().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { records -> updateStateFromRecords(records) }
            .subscribe(listObserver)
        // Registered in disposables so the query can be disposed together with the fragment's
        // other subscriptions.
        disposables.add(listObserver)
    }

    override fun getRefreshTargetView(): View = rootView

    private fun initViews(view: View) {
        downloadStateText = view.findViewById(R.id.downloadStateTV)
        downloadStateIcon = view.findViewById(R.id.downloadStateIV)

        view.findViewById<View>(R.id.clearLayout).setOnClickListener { showClearAllDialog() }
        // The click reads currentState when it happens, so the action matches the label last
        // written by updateToggleText.
        view.findViewById<View>(R.id.downloadLayout).setOnClickListener {
            if (currentState == STATE_START) {
                startAllDownloads()
            } else {
                pauseAllDownloads()
            }
        }
    }

    override fun onItemClick(position: Int, record: DownloadAudioRecord) {
        // Active rows are paused, and paused or failed rows are started. Any other flag does
        // nothing. After either call completes, the label is recomputed from adapter.items.
        if (record.flag == DownloadFlag.WAITING || record.flag == DownloadFlag.STARTED) {
            DownloadManager2.getInstance(context).pauseMission(record.missionId)
                .subscribe { updateStateFromRecords(adapter.items) }
        } else if (record.flag == DownloadFlag.PAUSED || record.flag == DownloadFlag.FAILED) {
            // 受音频策略限制且非 VIP 时弹出提示
            if (FlagBitUtils.hasAnyKnownFlag(record.audioStrategy) && !UserPrefs.isVipActive()) {
                // For a restricted record without VIP, only the tip is shown and no download
                // starts.
                DownloadTipHelper.showTip(context, childFragmentManager)
                return
            }

            // 检查存储权限
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // 显示权限说明
                ElderDialog.MessageBuilder(requireContext())
                    .setTitle2("权限申请说明")
                    .setMessage("懒人听书将请求存储权限用于设备本地音频扫描、展示和播放，图片、音视频内容上传和下载（如头像图片上传/更换等），发送图片/视频以反馈问题，反馈日志上传等功能。")
                    .setCanceledOnTouchOutside(false)
                    .addButton("不同意")
                    .addButton("同意") {
                        PermissionManager.getInstance().request(context as Activity?, {
                            if (it.granted) {
                                DownloadManager2.getInstance(context).startDownload(record.recordToDownloadAudioBean())
                                    .subscribe { updateStateFromRecords(adapter.items) }
                            }
                        },
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                    .build().show()
                // Returns so the download does not start before the user has answered the
                // permission dialog.
                return
            }

            // 已有存储权限，直接开始下载
            DownloadManager2.getInstance(context).startDownload(record.recordToDownloadAudioBean())
                .subscribe { updateStateFromRecords(adapter.items) }
        }
    }

    override fun onDeleteClick(position: Int, item: DownloadAudioRecord) {
        context?.let { ctx ->
            val msg = getString(R.string.download_deletd_dialog_msg, item.audioName)
            val cancelText = getString(R.string.dialog_btn_cancel)
            val deleteText = getString(R.string.dialog_btn_download_deleted)
            // Replaces any earlier dialog in the field. The confirm button passes position along,
            // but deleteRecord finds the row by the record itself.
            dialog = ElderDialog2.Builder(ctx)
                .setTitleText("提示")
                .setMessage(msg)
                .setRightButton(cancelText, object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
                .setLeftButton(deleteText, object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog?) {
                        dialog?.dismiss()
                        deleteRecord(item, position)
                    }
                })
                .build()
            dialog!!.show()
        }
    }
}
