/*
 * Binds finished download records into RecyclerView rows that show the audio name, a VIP notice
 * and a delete button. onCreateViewHolder inflates item_downloaded_list into a
 * DownloadedViewHolder, and onBindViewHolder passes each record to bindDownloadedItem, which
 * subclasses may override. Row taps go to dispatchItem and delete taps go to the optional
 * listener. setSelectedAudioId changes the highlighted row and rebinds every row.
 */
package download.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord

/**
 * 下载完成列表适配器
 * 功能：展示已下载完成的音频列表，处理点击回调
 */
open class DownloadedListAdapter(
    open val deleteListener: DownloadedItemClickListener? = null
) : BaseListAdapter<DownloadAudioRecord>() {

    // 当前选中的音频ID
    private var selectedAudioId: Long = -1

    /**
     * Receives delete taps; the position is the record's index in items when the tap happens, not
     * the position it was bound at.
     */
    interface DownloadedItemClickListener {
        fun onDeleteClick(position: Int, record: DownloadAudioRecord)
    }

    inner class DownloadedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTV)
        val vipPastTextView: TextView = itemView.findViewById(R.id.vipPastTV)
        val delImageView: ImageView = itemView.findViewById(R.id.delIV)
    }

    /**
     * Open so subclasses can change row binding. The delete handler looks the row up at click time.
     */
    open fun bindDownloadedItem(rHolder: DownloadedViewHolder, item: DownloadAudioRecord, position: Int) {
        rHolder.nameTextView.text = item.audioName
        // 标记当前选中项
        rHolder.nameTextView.isSelected = item.audioId == selectedAudioId

        rHolder.vipPastTextView.text = rHolder.itemView.context.getString(R.string.download_vip_past_listen_text)

        // 按音频策略和用户状态控制 vipPast 提示的显示
        if (FlagBitUtils.hasAnyKnownFlag(item.audioStrategy) && !UserPrefs.isVipActive()){
            rHolder.vipPastTextView.visibility = View.VISIBLE
        } else {
            // Both branches set visibility, so a recycled row never keeps the notice from a
            // previous record; GONE also removes the notice's space.
            rHolder.vipPastTextView.visibility = View.GONE
        }


        rHolder.delImageView.setOnClickListener {
            deleteListener?.onDeleteClick(items.indexOf(item), item)
        }

        // 点击整行分发条目点击事件
        rHolder.itemView.setOnClickListener { dispatchItem(position, item) }
    }

    /**
     * The cast holds because onCreateViewHolder only creates DownloadedViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindDownloadedItem(holder as DownloadedViewHolder, getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_downloaded_list, parent, false)
        return DownloadedViewHolder(view)
    }

    // 设置当前选中的音频ID并刷新列表
    fun setSelectedAudioId(audioId: Long) {
        // Starts at -1; notifyDataSetChanged rebinds every row, so the old highlight is cleared
        // when the new one is drawn.
        this.selectedAudioId = audioId
        notifyDataSetChanged()
    }
}
