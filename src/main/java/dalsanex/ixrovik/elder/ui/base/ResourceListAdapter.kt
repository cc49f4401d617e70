/*
 * Recycler adapter that shows resource items as rows with a name, play count, VIP tag and cover,
 * and opens a details screen when a row is tapped. onCreateViewHolder inflates one row layout, and
 * onBindViewHolder fills it through the overridable bindItem and then sets the click handler.
 * Subclasses can extend bindItem and call showAction on the holder to reveal an action area.
 */
package dalsanex.ixrovik.elder.ui.base

import app.adapter.BaseListAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ResourceItem
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.utils.CoverLoader
import dalsanex.ixrovik.elder.utils.formatCount

open class ResourceListAdapter<T : ResourceItem> : BaseListAdapter<T>() {

    class ResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ResourceViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_common_resources, parent, false)
                return ResourceViewHolder(itemView)
            }
        }

        val nameTextView: TextView = itemView.findViewById(R.id.nameTV)
        val tagImage: ImageView = itemView.findViewById(R.id.tagIV)
        val coverImage: ImageView = itemView.findViewById(R.id.coverIV)
        val playCountTextView: TextView = itemView.findViewById(R.id.playCountTV)
        val actionLayout: View = itemView.findViewById(R.id.actionLayout)
        private val actionImage: ImageView = itemView.findViewById(R.id.actionIV)
        private val actionText: TextView = itemView.findViewById(R.id.actionTV)
        val context: Context = itemView.context

        /**
         * Only ever makes the action area visible, and bindItem never hides it. Because holders
         * are recycled, a subclass that shows it for some items must hide it for the others.
         */
        fun showAction(imageResId: Int, text: String) {
            actionLayout.visibility = View.VISIBLE
            actionImage.setImageResource(imageResId)
            actionText.text = text
        }
    }

    private fun openDetails(holder: ResourceViewHolder, item: ResourceItem, view: View?) {
        holder.context.startActivity(
            ResourceDetailsActivity.createIntent(
                holder.context,
                item.entityId,
                item.name
            )
        )
    }

    /**
     * The play count is converted to Double before formatting. The VIP flag controls both the
     * tag's visibility and the large cover size.
     */
    open fun bindItem(holder: ResourceViewHolder, item: T) {
        val context = holder.itemView.context
        holder.nameTextView.text = item.name?.trim()
        holder.playCountTextView.text = context.getString(
            R.string.resource_detail_play_count,
            item.playCount.toDouble().formatCount()
        )
        holder.tagImage.visibility = if (item.isVIPTag) View.VISIBLE else View.GONE
        CoverLoader.loadCover(holder.coverImage, item.cover, large = item.isVIPTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ResourceViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder returns ResourceViewHolder, so a subclass
        // that overrides creation must keep that type.
        holder as ResourceViewHolder
        val item = getItem(position)

        bindItem(holder, item)

        // The listener is replaced on every bind and captures the item bound at that time, passing
        // its entityId and name to the details screen.
        holder.itemView.setOnClickListener { view ->
            openDetails(holder, item, view)
        }
    }
}
