/*
 * Shows the user's collected resources in the shared resource list. Each row gets an action button
 * whose taps go to a listener set after construction, while view creation and the rest of binding
 * stay with the base adapter.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.base.ResourceListAdapter
import dalsanex.ixrovik.elder.ui.user.home.model.UserCollectItem
import app.elder.user.OnItemClickListener

class UserCollectAdapter : ResourceListAdapter<UserCollectItem>() {
    private var itemClickListener: OnItemClickListener<UserCollectItem>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Until setOnItemClickListener is called the listener is null, so taps on the action are
     * ignored.
     */
    override fun bindItem(holder: ResourceViewHolder, item: UserCollectItem) {
        super.bindItem(holder, item)
        holder.showAction(R.drawable.icon_collection_cancel_list, "取消收藏")
        holder.actionLayout.setOnClickListener { itemClickListener?.onItemClick(holder.position, item) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<UserCollectItem>) {
        itemClickListener = listener
    }
}
