/*
 * Lists recently played items; tapping a row opens the player and clears the item's update mark,
 * and a long press lets one row at a time show a delete layout. The adapter keeps a single
 * selectedPosition that every bind compares against. Each change to it or to an item's update
 * state triggers notifyDataSetChanged, so all rows redraw. Removing an item is left to the
 * deleteListener passed in, and the adapter only clears the selection before calling it.
 */
package adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.ui.user.home.model.UserListenRecentItem
import dalsanex.ixrovik.elder.utils.CoverLoader
import chapter.MessageEvent
import app.adapter.BaseListAdapter
import org.greenrobot.eventbus.EventBus

class UserRecentListenAdapter(
    val deleteListener: OnItemDeletedListener
) : BaseListAdapter<UserListenRecentItem>() {

    /**
     * Called after the selection has been cleared; the adapter does not remove the item from its
     * own list.
     */
    interface OnItemDeletedListener {
        fun onDeleteItem(position: Int, item: UserListenRecentItem)
    }

    // Position whose delete layout is shown, -1 for none
    private var selectedPosition = -1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RecentListenViewHolder
        viewHolder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_recent_listen, parent, false)
        return RecentListenViewHolder(view)
    }

    /**
     * Acts only when updateState is 1. It resets the in-memory item and the matching stored
     * record, found by entity type and id if one exists. It then redraws the list and posts a
     * MessageEvent so other subscribers can react. A second call on the same item does nothing.
     */
    private fun markUpdateRead(item: UserListenRecentItem) {
        if (item.updateState == 1) {
            item.updateState = 0
            AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntity(item.entityType, item.entityId)?.let { record ->
                record.updateState = 0
                AppDataBaseManager.getDatabase().syncRecentListenDao().update(record)
            }
            notifyDataSetChanged()
            EventBus.getDefault().post(MessageEvent())
        }
    }

    private fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    private fun openPlayer(holder: RecentListenViewHolder, item: UserListenRecentItem) {
        // Entity type 2 is passed on as 2, and every other type as 0.
        val bundle = MediaPlayerActivity.buildArgs(
            item.entityId,
            if (item.entityType == 2) 2 else 0
        )
        // The row's context must be an Activity for this cast and the scene transition to work.
        val activity = holder.context as Activity
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity)
        val intent = Intent(activity, MediaPlayerActivity::class.java).apply {
            // A null bundle leaves only the isRunTransition extra on the intent.
            bundle?.let { putExtras(it) }
            putExtra("isRunTransition", true)
        }
        ContextCompat.startActivity(activity, intent, options.toBundle())
    }

    inner class RecentListenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.nameTV)
        private val coverView: ImageView = itemView.findViewById(R.id.coverIV)
        private val tagView: ImageView = itemView.findViewById(R.id.tagIV)
        private val sectionView: TextView = itemView.findViewById(R.id.sectionTV)
        private val playTimeView: TextView = itemView.findViewById(R.id.playTimeTV)
        private val updateIconView: TextView = itemView.findViewById(R.id.updateIconTV)
        private val delLayout: View = itemView.findViewById(R.id.delLayout)
        private val cancelView: View = itemView.findViewById(R.id.recentCancelTV)
        private val deleteView: View = itemView.findViewById(R.id.recentDelTV)
        val context: Context = itemView.context

        fun bind(item: UserListenRecentItem, position: Int) {
            nameView.text = item.name
            sectionView.text = context.getString(R.string.user_recent_listen_section, item.listpos)
            playTimeView.text = item.playTime
            updateIconView.visibility = if (item.hasUpdate()) View.VISIBLE else View.GONE
            tagView.visibility = if (item.isVIPTag) View.VISIBLE else View.GONE
            CoverLoader.loadCover(coverView, item.cover, item.isVIPTag)
            // Only the row equal to selectedPosition shows the delete layout. Every change to it
            // redraws all rows, so at most one layout is visible.
            delLayout.visibility = if (selectedPosition != position) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                openPlayer(this, item)
                markUpdateRead(item)
            }
            // Long press reveals the delete layout for this row
            itemView.setOnLongClickListener {
                // Replaces any earlier selection: long pressing row 3 while row 1 is open hides
                // row 1's layout on the redraw. Returning true consumes the press, so no click
                // follows it.
                selectedPosition = position
                notifyDataSetChanged()
                true
            }
            cancelView.setOnClickListener { clearSelection() }
            deleteView.setOnClickListener {
                clearSelection()
                deleteListener.onDeleteItem(position, item)
            }
        }
    }
}
