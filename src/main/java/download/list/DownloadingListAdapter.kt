/*
 * Binds in-progress download records into rows that show the name, the size, and either a VIP
 * notice or the download state. Each row stays subscribed to DownloadManager2's state stream for
 * its mission, and the Disposable is kept in the row view's tag. A rebind disposes the old
 * subscription first, detaching the view disposes it, and reattaching resubscribes only if no
 * subscription is live. Each state event writes the new flag into the record, notifies
 * flagListener, redraws the state area, and removes the record once it reaches COMPLETED.
 */
package download.list

import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.elder.user.UserPrefs
import base.AppContext
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import download.DownloadManager2
import io.reactivex.disposables.Disposable

/**
 * 正在下载列表适配器
 * 功能：展示下载中的音频列表，实时订阅下载状态更新UI
 * 状态包括：等待中、下载中、已暂停、下载失败
 */
class DownloadingListAdapter(
    private val downloadedAdapter: DownloadingItemClickListener?,
    private val flagListener: DownloadFlagListener?
) : BaseListAdapter<DownloadAudioRecord>() {

    /**
     * Receives delete taps with the record's index in items at the moment of the tap.
     */
    interface DownloadingItemClickListener {
        fun onDeleteClick(position: Int, record: DownloadAudioRecord)
    }

    interface DownloadFlagListener {
        fun onFlagChanged(flag : Int)
    }

    inner class DownloadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTV)
        val vipPastTextView: TextView = itemView.findViewById(R.id.vipPastTV)
        val delImageView: ImageView = itemView.findViewById(R.id.delIV)
        val downloadStateLayout: View = itemView.findViewById(R.id.downloadStateLayout)
        val stateTextView: TextView = itemView.findViewById(R.id.stateTV)
        val sizeTextView: TextView = itemView.findViewById(R.id.sizeTV)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindDownloadingItem(holder as DownloadingViewHolder, getItem(position), position)
    }

    /**
     * 绑定下载中列表数据，包括基本信息和状态
     */
    private fun bindDownloadingItem(holder: DownloadingViewHolder, item: DownloadAudioRecord, position: Int) {
        // 绑定基本信息
        holder.nameTextView.text = item.audioName
        // Shows the total size formatted in locale units, not the bytes downloaded so far.
        holder.sizeTextView.text = Formatter.formatFileSize(holder.itemView.context, item.totalSize)

        holder.vipPastTextView.text = holder.itemView.context.getString(R.string.download_vip_past_download_text)
        // 按音频策略和用户状态切换 vipPast 提示与下载状态区域
        if (FlagBitUtils.hasAnyKnownFlag(item.audioStrategy) && !UserPrefs.isVipActive()){
            holder.vipPastTextView.visibility = View.VISIBLE
            holder.downloadStateLayout.visibility = View.GONE
        } else {
            holder.vipPastTextView.visibility = View.GONE
            holder.downloadStateLayout.visibility = View.VISIBLE
        }

        // 根据当前下载进度与总大小更新UI状态（传入percent:Int）
        val percent = calcProgressPercent(item.downloadSize, item.totalSize)
        // The percent is truncated: 512 of 2048 bytes gives 25, 2047 of 2048 gives 99, and a total
        // of 0 gives 0 instead of dividing by zero.
        updateStateView(holder, item.flag, percent.toInt())

        // 订阅下载状态更新，实时刷新UI
        observeDownloadEvents(holder, item, position)

        holder.delImageView.setOnClickListener {
            downloadedAdapter?.onDeleteClick(items.indexOf(item), item)
        }

        // 点击整行分发条目点击事件
        holder.itemView.setOnClickListener { dispatchItem(items.indexOf(item), item) }
    }

    /**
     * 计算下载进度(0~100)
     */
    private fun calcProgressPercent(progress: Long, total: Long): Long =
        ((if (total == 0L) 0.0 else progress * 1.0 / total) * 100).toLong()

    /**
     * 订阅下载事件：处理状态变更并更新UI，状态为 10605 时移除列表项
     */
    private fun observeDownloadEvents(
        holder: DownloadingViewHolder,
        item: DownloadAudioRecord,
        position: Int
    ) {
        // 确保不重复订阅同一View
        holder.itemView.tag?.let { (it as Disposable).dispose() }

        // The Disposable stays in the tag until the next bind or onViewDetachedFromWindow disposes
        // it, and the attach listener reads it to decide whether to resubscribe.
        holder.itemView.tag = DownloadManager2
            .receiveDownloadState(AppContext.getInstance())
            .filterMission(item.missionId)
            .subscribe { state ->
                // 仅处理当前任务更新
                if (state.missionId != item.missionId) return@subscribe
                val flag = state.flag
                // 同步最新状态到数据模型（后续绑定使用）
                item.flag = flag
                // 通知外部flag变化
                flagListener?.onFlagChanged(flag)

                // 更新界面
                updateStateView(holder, flag,  state.downloadStatus.percent.toInt())

                // 状态为 10605 时移除该项
                if (flag == DownloadFlag.COMPLETED) {
                    // The index is looked up again because earlier removals may have shifted the
                    // record away from its bound position.
                    removeAt(items.indexOf(item))
                }
            }
    }

    /**
     * 依据下载状态更新UI：文案、进度条、颜色
     */
    private fun updateStateView(holder: DownloadingViewHolder, state: Int, progress: Int) {
        // 默认隐藏进度条，按状态显示
        holder.progressBar.visibility = View.GONE
        // 重置文案颜色为默认灰
        holder.stateTextView.setTextColor(holder.itemView.resources.getColor(R.color.color_888888))
        // Colors and the progress bar are reset first because the view may be recycled from a row
        // that was in the STARTED state.
        holder.sizeTextView.setTextColor(holder.itemView.resources.getColor(R.color.color_888888))

        // 10601 待下载，10602 下载中，10603 已暂停，10606 下载失败
        val textRes = when (state) {
            DownloadFlag.WAITING -> "待下载，点击暂停下载"
            DownloadFlag.STARTED -> {
                holder.progressBar.visibility = View.VISIBLE
                holder.progressBar.progress = progress
                holder.stateTextView.text = "下载中 ${progress}%"
                holder.stateTextView.setTextColor(holder.itemView.resources.getColor(R.color.color_333332))
                holder.sizeTextView.setTextColor(holder.itemView.resources.getColor(R.color.color_333332))
                // Returning here skips the shared assignment below, so the text with the percent
                // is kept.
                return
            }
            DownloadFlag.PAUSED -> "已暂停，点击继续下载"
            DownloadFlag.FAILED -> "下载失败"
            else -> return
        }
        // Any flag not matched above returns before this line, so the state text keeps whatever
        // the view showed before.
        holder.stateTextView.text = textRes
    }

    /**
     * Each holder gets one attach listener for its whole life, so subscriptions follow the view's
     * presence on screen and not only its binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_downloading_list, parent, false)
        val holder = DownloadingViewHolder(view)
        // 行视图离开窗口时取消订阅，重新进入窗口时按当前位置恢复订阅
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                val pos = holder.adapterPosition
                val current = v.tag as? Disposable
                // A live Disposable usually exists here because binding runs before attaching.
                // Resubscribing only when it is missing or disposed avoids two subscriptions for
                // one row, and NO_POSITION means the holder has no item to observe.
                if (pos != RecyclerView.NO_POSITION && (current == null || current.isDisposed)) {
                    observeDownloadEvents(holder, getItem(pos), pos)
                }
            }

            // The disposed object stays in the tag, which is why the attach check also tests
            // isDisposed.
            override fun onViewDetachedFromWindow(v: View) {
                (v.tag as? Disposable)?.dispose()
            }
        })
        return holder
    }
}
