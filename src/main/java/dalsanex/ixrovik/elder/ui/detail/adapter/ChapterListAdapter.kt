/*
 * Binds chapter rows for any BaseChapter type. The current chapter's name is highlighted. Each row
 * shows either a lock-style icon or a download state view. Rows that may be read get a download
 * view that shows the chapter's stored state and observes a download mission for that chapter. A
 * callback writes each state change back into the chapter object, so a recycled row shows the
 * latest state when it is bound again. Row clicks go through dispatchItem, and download-icon
 * clicks go to DownloadIconClickListener.
 */
package dalsanex.ixrovik.elder.ui.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.detail.model.BaseChapter
import dalsanex.ixrovik.elder.utils.DownloadTools
import dalsanex.ixrovik.elder.utils.FlagBitUtils
import dalsanex.ixrovik.elder.view.DownloadStateView
import dialog.ElderDialog2

class ChapterListAdapter<T : BaseChapter> : BaseListAdapter<T>() {

	/**
	 * At -1, no row is highlighted unless an item's id is -1.
	 */
	private var currentChapterId: Long = -1

	private var downloadListener: DownloadIconClickListener? = null
	fun setDownloadListener(listener: DownloadIconClickListener) {
		downloadListener = listener
	}

	fun setCurrentChapterId(chapterId: Long) {
		currentChapterId = chapterId
		// Both the old and the new current row need rebinding, so the whole list is refreshed.
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(
			R.layout.item_chapter_list,
			parent, false
		)
		return ChapterViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val data = getItem(position)
		bindChapter(holder as ChapterViewHolder, data, position)
	}

	private fun bindChapter(holder: ChapterViewHolder, item: T, position: Int) {
		holder.nameView.text = item.name
		holder.nameView.isSelected = currentChapterId == item.id
		// && binds tighter than ||, so a row is open if it is free, or if it has a known strategy
		// flag while VIP is active.
		if (item.isFree || (FlagBitUtils.hasAnyKnownFlag(item.strategy)) && UserPrefs.isVipActive()) {
			holder.iconView.visibility = View.GONE
			bindDownloadState(holder, item)
		} else {
			holder.iconView.visibility = View.VISIBLE
			holder.downloadStateView.visibility = View.GONE
		}
		holder.itemView.setOnClickListener {
			dispatchItem(position, item)
		}
	}

	private fun bindDownloadState(holder: ChapterViewHolder, item: T) {
		holder.downloadStateView.visibility = View.VISIBLE
		// Only an explicit true takes the download path. Any other value shows the disabled view
		// and an explanatory dialog.
		if (item.canDown == true) {
			holder.downloadStateView.updateState(item.downloadState)
			// The mission id is built from entity type, entity id and chapter id, so each chapter
			// observes its own download.
			holder.downloadStateView.observeDownload(
				downloadId = DownloadTools.createMissionId2(
					item.entityType,
					item.entityId,
					item.id
				),
				callback = ChapterDownloadStateListener(item)
			)
			// Listeners are set again on every bind because holders are recycled across items.
			holder.downloadStateView.setOnClickListener {
				downloadListener?.onDownloadIconClick(holder.downloadStateView, item)
			}
		} else {
			holder.downloadStateView.showDisabled()
			holder.downloadStateView.setOnClickListener {
				val context = holder.itemView.context
				ElderDialog2.Builder(context)
					.setTitleText(context.getString(R.string.dialog_download_title))
					.setMessage(context.getString(R.string.dialog_download_can_not_down))
					.setRightAction(context.getString(R.string.dialog_download_know)) { dialog ->
						dialog.dismiss()
					}.clearLeftButton()
					.build()
					.show()
			}
		}
	}

	class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val nameView: TextView = itemView.findViewById(R.id.chapterNameTV)
		val iconView: ImageView = itemView.findViewById(R.id.iconStateIV)
		val downloadStateView: DownloadStateView = itemView.findViewById(R.id.downloadIconStateVIew)
	}

	interface DownloadIconClickListener {
		fun onDownloadIconClick(downloadStateView: DownloadStateView, chapter: BaseChapter)
	}

	/**
	 * The callback keeps the latest state in the model rather than the view, which survives view
	 * recycling.
	 */
	private class ChapterDownloadStateListener(
		private val chapter: BaseChapter
	) : DownloadStateView.StateCallback {
		override fun onStateChanged(state: Int) {
			chapter.downloadState = state
		}
	}
}
