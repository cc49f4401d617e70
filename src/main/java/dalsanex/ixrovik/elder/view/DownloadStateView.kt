/*
 * A download button for one audio item: it inflates an icon, a status text and a circular
 * progress, and switches between them by an integer DownloadFlag state. observeDownload subscribes
 * to DownloadManager2 events for one mission id, passes each matching flag to the caller and to
 * updateState, and shows a percentage while a download is waiting or started. onActionClick picks
 * an action from the current state: start (after an allowance check and a storage-permission
 * check), pause, or confirm deletion. The subscription is disposed on detach and rebuilt on
 * reattach from the remembered id and callback.
 */
package dalsanex.ixrovik.elder.view

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.DownloadTools
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dialog.ElderDialog
import dialog.ElderDialog2
import download.DownloadManager2
import io.reactivex.disposables.Disposable
import permission.PermissionManager

class DownloadStateView(context: Context, atts: AttributeSet) : FrameLayout(context, atts) {

    private val iconView: ImageView
    private val stateText: TextView
    private val progressView: CircleProgressBar

    /**
     * The last flag applied by updateState; it drives both the visuals and the action chosen in
     * onActionClick.
     */
    private var state = DownloadFlag.NORMAL

    /**
     * Only one subscription is held; each observeDownload call disposes the previous one before
     * subscribing again.
     */
    private var disposable: Disposable? = null

    /**
     * Remembered so onAttachedToWindow can resubscribe after a detach has disposed the stream.
     */
    private var observedId: String? = null
    private var observedCallback: StateCallback? = null

    init {
        inflate(context, R.layout.layout_download_icon_state, this)
        iconView = findViewById(R.id.downloadIconTV)
        stateText = findViewById(R.id.downloadStateTV)
        progressView = findViewById(R.id.progress)

        // Runs after the three views are found, because updateState writes to them.
        updateState(DownloadFlag.NORMAL)
    }

    private fun showDeleteDialog(downloadAudioBean: DownloadAudioBean) {
        // Deletion happens only from the left button, which dismisses the dialog and then
        // subscribes to deleteMission for the bean's missionId with true as the second argument.
        val elderDialog2 = ElderDialog2.Builder(context)
            .setTitleText("提示")
            .setMessage("确定要删除已下载音频文件吗？")
            .setLeftButton(context.getString(R.string.dialog_btn_download_deleted), object : ElderDialog2.ClickListener {
                override fun onClick2(dialog: Dialog?) {
                    dialog?.dismiss()
                    DownloadManager2.getInstance(context)
                        .deleteMission(downloadAudioBean.missionId, true)
                        .subscribe()
                }
            })
            .setRightButton(context.getString(R.string.dialog_btn_cancel), DismissDialogListener())
            .build()

        elderDialog2.show()
    }

    private fun pauseDownload(downloadAudioBean: DownloadAudioBean) {
        // Subscribing is what starts the pause; the view itself is not changed here.
        DownloadManager2.getInstance(context)
            .pauseMission(downloadAudioBean.missionId)
            .subscribe()
    }

    private fun downloadWithPermissionCheck(bean: DownloadAudioBean) {
        // The context is cast to AppCompatActivity, so this view must sit in one or the cast
        // throws; if the check returns false, nothing else happens.
        if (!DownloadTools.checkDownloadAllowed(
                context as AppCompatActivity,
                bean.parentId,
                bean.type,
                bean.audioStrategy,
                bean.payType
            )
        ) return

        // With write permission already granted, the task is queued at once; otherwise an
        // explanation dialog is shown, and only its consent button asks for read and write
        // permission, queuing the task only if it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            DownloadTools.addDownloadTask(bean)
        } else {
            ElderDialog.MessageBuilder(context)
                .setTitle2("权限申请说明")
                .setMessage("声海阅读将请求存储权限用于设备本地音频扫描、展示和播放，图片、音视频内容上传和下载（如头像图片上传/更换等），发送图片/视频以反馈问题，反馈日志上传等功能。")
                .setCanceledOnTouchOutside(false)
                .addButton("不同意")
                .addButton("同意") { dialog ->
                        PermissionManager.getInstance()
                            .request(context as Activity,
                                { result ->
                                    if (result.granted) DownloadTools.addDownloadTask(bean)
                                },
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                }
                .build()
                .show()
        }
    }

    fun onActionClick(downloadAudioBean: DownloadAudioBean) {
        // State values outside the listed flags match no branch, so the click does nothing.
        when (state) {
            DownloadFlag.NORMAL,
            DownloadFlag.PAUSED,
            DownloadFlag.FAILED,
            DownloadFlag.DELETED -> downloadWithPermissionCheck(downloadAudioBean)

            DownloadFlag.WAITING,
            DownloadFlag.STARTED
            -> pauseDownload(downloadAudioBean)

            DownloadFlag.COMPLETED
            -> showDeleteDialog(downloadAudioBean)
        }
    }

    fun observeDownload(downloadId: String, callback: StateCallback) {
        observedId = downloadId
        observedCallback = callback
        disposable?.dispose()
        disposable = DownloadManager2.getInstance(context)
            .receiveDownloadEvent(downloadId)
            .subscribe { event ->
                if (event.missionId != downloadId) return@subscribe
                // The caller is told before the view updates; updateState makes the text visible
                // for waiting and started, and the percentage is written afterward.
                callback.onStateChanged(event.flag)
                updateState(event.flag)

                when (event.flag) {
                    DownloadFlag.WAITING,
                    DownloadFlag.STARTED -> {
                        stateText.text = "${event.downloadStatus.percent}%"
                        progressView.setProgress(event.downloadStatus.percent.toInt())
                    }

                    else -> {}
                }
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val id = observedId
        val cb = observedCallback
        // Resubscribes only when an earlier subscription was disposed, which happens on detach; if
        // the stream was never observed or is still live, nothing happens, so no second
        // subscription is opened.
        if (id != null && cb != null && disposable?.isDisposed == true) observeDownload(id, cb)
    }

    override fun onDetachedFromWindow() {
        disposable?.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * Only the icon and the text change here; the state is left as it was, so onActionClick still
     * dispatches by it.
     */
    fun showDisabled() {
        stateText.visibility = View.GONE
        iconView.setImageResource(R.drawable.icon_download_catalogue_disable)
    }

    /**
     * The value is stored even when it matches no branch; in that case the views keep their
     * previous look.
     */
    fun updateState(newState: Int) {
        state = newState
        when (state) {
            // not downloaded (or deleted)
            DownloadFlag.NORMAL, DownloadFlag.DELETED
            -> {
                stateText.visibility = View.GONE
                progressView.visibility = View.GONE
                iconView.setImageResource(R.drawable.icon_download_catalogue)
            }

            // in progress
            DownloadFlag.WAITING,
            DownloadFlag.STARTED
            -> {
                iconView.setImageResource(R.drawable.ic_icon_downloading_catalogue)
                stateText.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
            }

            // can be resumed
            DownloadFlag.PAUSED,
            DownloadFlag.FAILED
            -> {
                stateText.visibility = View.VISIBLE
                progressView.visibility = View.GONE
                iconView.setImageResource(R.drawable.icon_download_catalogue)
                stateText.text = "继续"
            }

            // downloaded
            DownloadFlag.COMPLETED -> {
                progressView.visibility = View.GONE
                stateText.visibility = View.GONE
                iconView.setImageResource(R.drawable.icon_delete_catalogue)
            }
        }
    }

    /**
     * Receives every flag for the observed mission before the view redraws.
     */
    interface StateCallback {
        fun onStateChanged(state: Int)
    }

    /**
     * Only dismisses the dialog; it is used for the cancel button of the delete dialog.
     */
    class DismissDialogListener : ElderDialog2.ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }
}
