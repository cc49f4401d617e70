/*
 * Shows membership benefits as rows of icon, name and description. Tapping a row opens the
 * benefit's link in WebViewActivity. Icons are loaded through Glide, decoded as PictureDrawable,
 * with a PictureLayerListener attached to each request.
 */
package vip.ui.adapter

import android.content.Intent
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import com.bumptech.glide.Glide
import app.picture.PictureLayerListener

class VipRightsAdapter(private val dataList: List<VipPageInfo.VipRights>) :
    RecyclerView.Adapter<VipRightsAdapter.VipRightsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipRightsViewHolder {
        return VipRightsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vip_profit, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VipRightsViewHolder, position: Int) {
        val itemData = dataList[position]
        // The request is tied to the row's context. Requesting PictureDrawable means the loaded
        // pic must decode to that type before it reaches the ImageView.
        Glide.with(holder.itemView.context)
            .`as`(PictureDrawable::class.java)
            .listener(PictureLayerListener())
            .load(itemData.pic)
            .into(holder.iconView)
        // Name and description are written on every bind, so recycled rows show the current item.
        holder.nameText.text = itemData.name
        holder.descText.text = itemData.desc
        // The link is passed as the intent's data URI to WebViewActivity, started from the row's
        // own context.
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, WebViewActivity::class.java)
            intent.data = Uri.parse(itemData.link)
            holder.itemView.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * The views are looked up once per inflated row and reused on every bind.
     */
    class VipRightsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(R.id.iconIV)
        val nameText = itemView.findViewById<TextView>(R.id.nameTV)
        val descText = itemView.findViewById<TextView>(R.id.descTV)
    }
}
