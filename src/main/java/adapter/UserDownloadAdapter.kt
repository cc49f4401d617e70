/*
 * Shows downloaded resources in the shared resource list, with a delete action on each row and a
 * count of completed downloads in place of the play count. The action listener is given at
 * construction, and row taps go to the base adapter's dispatchItem.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.base.ResourceListAdapter
import dalsanex.ixrovik.elder.ui.user.home.model.UserDownloadItem
import app.elder.user.OnItemClickListener

class UserDownloadAdapter(
    private var itemClickListener: OnItemClickListener<UserDownloadItem>?
) : ResourceListAdapter<UserDownloadItem>() {

    /**
     * Binds without calling super, so the row click and the action click are both wired here; the
     * cast relies on the base onCreateViewHolder returning a ResourceViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ResourceViewHolder
        val item = getItem(position)
        bindItem(viewHolder, item)
        viewHolder.itemView.setOnClickListener { dispatchItem(position, item) }
        viewHolder.actionLayout.setOnClickListener { itemClickListener?.onItemClick(position, item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun bindItem(holder: ResourceViewHolder, item: UserDownloadItem) {
        super.bindItem(holder, item)
        holder.showAction(R.drawable.icon_delete_list, "删除")
        // Runs after super.bindItem, so it overwrites whatever text the base bind put in this
        // view.
        holder.playCountTextView.text = holder.context.getString(
            R.string.user_download_completed_count,
            item.downloadCount.toString()
        )
    }
}
