package ui.download.downloading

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
import dalsanex.ixrovik.elder.utils.AudioStrategyUtils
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
    private var currentState = STATE_START

    /**
     * One field holds both the clear-all and the per-item delete dialog, so flag 10605 below
     * dismisses whichever of them is showing.
     */
    private var dialog: ElderDialog2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_downloading_list, container, false)
        // rootView is kept as the refresh target. initView runs before initViews binds the toggle
        // and clear buttons.
        rootView = view.findViewById(R.id.root_layout)
        initView(view)
        initViews(view)
        return view
    }
    // 根据记录的下载状态切换按钮文案（全部开始/全部暂停）
    private fun updateStateFromRecords(list: List<DownloadAudioRecord>) {
        // 默认显示“全部开始”
        updateToggleText(STATE_START)
        for (record in list) {
            if (record.flag == 10601 || record.flag == 10602) {
                // 存在 10601/10602 状态的记录时显示“全部暂停”
                updateToggleText(STATE_PAUSE)
                break
            }
        }
    }

    private fun startAllDownloads() {
        DownloadManager2.getInstance(context).prepareMissions()
            .R(l8.a_2.c())
            .p { showLoading("请稍后") }
            .R(e8.a_2.a())
            .F(e8.a_2.a())
            .N({
                // The loading indicator is hidden on both success and error, so it never stays on
                // screen after the call ends.
                hideLoading()
                updateToggleText(STATE_START)
            }, {
                hideLoading()
            })
    }

    private fun showClearAllDialog() {
        context?.let { ctx ->
            dialog = ElderDialog2.Builder(ctx)
                .setTitleText("提示")
                .setMessage("确定清空所有待下载章节吗？")
                .setRightButton("取消", object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
                .setLeftButton("确定", object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog) {
                        dialog.dismiss()
                        clearAllRecords()
                    }
                })
                .build()
            dialog!!.show()
        }
    }

    private fun pauseAllDownloads() {
        val list = adapter.items
        val ls = mutableListOf<DownloadAudioBean>()
        for (record in list) {
            // Non-VIP users skip strategy-restricted records, so these are not passed to pauseAll;
            // an empty list is still passed.
            if (AudioStrategyUtils.hasAnyKnownFlag(record.audioStrategy) && !UserPrefs.isVipActive()) {
				// 非 VIP 时跳过受音频策略限制的记录
				continue
			}

            ls.add(record.recordToDownloadAudioBean())
        }
        DownloadManager2.getInstance(context).pauseAll(ls)
            .R(l8.a_2.c())
            .p { showLoading("请稍后") }
            .R(e8.a_2.a())
            .F(e8.a_2.a())
            .N({
                hideLoading()
                updateToggleText(STATE_PAUSE)
            }, {
                hideLoading()
            })
    }

    /**
     * The stored currentState is always the opposite of the argument: STATE_PAUSE shows "全部暂停" and
     * sets currentState to STATE_START, and the click handler on downloadLayout reads currentState
     * to pick the action.
     */
    private fun updateToggleText(state: Int) {
        if (state == STATE_PAUSE) {
            currentState = STATE_START
            downloadStateText.text = "全部暂停"
        } else {
            currentState = STATE_PAUSE
            downloadStateText.text = "全部开始"
        }
    }

    private fun clearAllRecords() {
        // The ids are taken before the chain runs, so only the missions listed when the user
        // confirmed are removed.
        val ids = getMissionIds()
        DownloadManager2.getInstance(context).prepareMissions()
            .p { MainApplication.application.disposable?.dispose() }
            .t { DownloadManager2.getInstance(context).stopAll() }
            .t { DownloadManager2.getInstance(context).removeMissions(ids) }
            .R(l8.a_2.c())
            .p { showLoading("请稍后") }
            .F(e8.a_2.a())
            .N({
                hideLoading()
                adapter.clear()
                DownloadManager2.getInstance(context).dao.clearAll()
            }, {
                hideLoading()
            })
    }

    /**
     * The position is the one captured when the delete dialog was opened, and removeAt uses it as
     * is.
     */
    private fun deleteRecord(record: DownloadAudioRecord, position: Int) {
        DownloadManager2.getInstance(context).deleteMission(record.missionId, true)
            .M {
                // The toast needs an attached context, but the row is removed either way.
                if (context != null) {
                    ToastUtils.showText("已删除该下载文件")
                }
                adapter.removeAt(position)
            }
    }

    private fun getMissionIds(): List<String> {
        return adapter.items.map { it.missionId }
    }

    override fun createLoadingStateStyle(): EmptyViewConfig {
        return EmptyStateView(R.string.download_downloading_list_empty)
    }

    override fun createAdapter(): BaseListAdapter<DownloadAudioRecord> {
        val listAdapter = DownloadingListAdapter(this, object : DownloadingListAdapter.DownloadFlagListener {
            override fun onFlagChanged(flag: Int) {
                if (flag == 10605) {
                    dialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                }
            }
        })
        listAdapter.itemsLiveData.observe(viewLifecycleOwner) { records ->
            e9.c_2.c().k(DownloadCountEvent(records.size))
            if (records.isEmpty()) {
                uiStateHelp.showState("empty")
            }
        }
        return listAdapter
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }
    
    override fun getTrackId(): String {
        return "DD5"
    }

    override fun loadMore() {}

    override fun loadData(isRefresh: Boolean) {
        val listObserver = ListObserver(this, isRefresh, false, 1000)
        // Records with flag 10 are loaded for the current user in a single query, which is why
        // loadMore does nothing.
        AudioDownloadDao.getInstance(context).queryRecordsByFlag(10, UserPrefs.getUserId().toString())
            .R(l8.a_2.c())
            .F(e8.a_2.a())
            .o { records -> updateStateFromRecords(records) }
            .subscribe(listObserver)
        // The observer is added to disposables, so it is released together with the fragment's
        // other subscriptions.
        disposables.add(listObserver)
    }

    override fun getRefreshTargetView(): View? = rootView

    private fun initViews(view: View) {
        downloadStateText = view.findViewById(R.id.downloadStateTV)
        downloadStateIcon = view.findViewById(R.id.downloadStateIV)

        view.findViewById<View>(R.id.clearLayout).setOnClickListener { showClearAllDialog() }
        view.findViewById<View>(R.id.downloadLayout).setOnClickListener {
            if (currentState == STATE_START) {
                startAllDownloads()
            } else {
                pauseAllDownloads()
            }
        }
    }

    override fun onItemUpdated(position: Int, record: DownloadAudioRecord) {
        super.onItemUpdated(position, record)
        // Flags 10601/10602 pause the mission, and 10603/10606 start it; after either call the
        // toggle label is recomputed from the adapter items.
        if (record.flag == 10601 || record.flag == 10602) {
            DownloadManager2.getInstance(context).pauseMission(record.missionId)
                .M { updateStateFromRecords(adapter.items) }
        } else if (record.flag == 10603 || record.flag == 10606) {
            // 受音频策略限制且非 VIP 时弹出提示
            if (AudioStrategyUtils.hasAnyKnownFlag(record.audioStrategy) && !UserPrefs.isVipActive()) {
                // Non-VIP users get the tip instead of a download, and no permission prompt is
                // shown.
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
                        // Only WRITE_EXTERNAL_STORAGE is checked, but both read and write are
                        // requested; the download starts only if they are granted, and "不同意" just
                        // closes the dialog.
                        PermissionManager.getInstance().request(context as Activity?, {
                            if (it.granted) {
                                DownloadManager2.getInstance(context).startDownload(record.recordToDownloadAudioBean())
                                    .M { updateStateFromRecords(adapter.items) }
                            }
                        },
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                    .build().show()
                return
            }

            // 已有存储权限，直接开始下载
            DownloadManager2.getInstance(context).startDownload(record.recordToDownloadAudioBean())
                .M { updateStateFromRecords(adapter.items) }
        }
    }

    override fun onDeleteClick(position: Int, item: DownloadAudioRecord) {
        context?.let { ctx ->
            val msg = getString(R.string.download_deletd_dialog_msg, item.audioName)
            val cancelText = getString(R.string.dialog_btn_cancel)
            val deleteText = getString(R.string.dialog_btn_download_deleted)
            dialog = ElderDialog2.Builder(ctx)
                .setTitleText("提示")
                .setMessage(msg)
                .setRightButton(cancelText, object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
                .setLeftButton(deleteText, object : ElderDialog2.ClickListener {
                    override fun onClick2(dialog: Dialog) {
                        dialog.dismiss()
                        deleteRecord(item, position)
                    }
                })
                .build()
            dialog!!.show()
        }
    }
}
