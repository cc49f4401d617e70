/*
 * Fills a book card's views from an entity model or raw fields. Glide loads the cover with shared
 * crop-and-round options, the name is trimmed, the play count is formatted, and a VIP label shows
 * for VIP tags. bind only unpacks BaseEntityModel into bindData, where the VIP check drives both
 * the cover URL form and the label.
 */
package ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.BaseEntityModel
import dalsanex.ixrovik.elder.model.TagItem
import dalsanex.ixrovik.elder.utils.RoundedCornersWithBorderTransformation
import dalsanex.ixrovik.elder.utils.containsType4Tag
import dalsanex.ixrovik.elder.utils.formatCount
import dalsanex.ixrovik.elder.utils.multiTransform
import dalsanex.ixrovik.elder.utils.toBitmapTransform
import dalsanex.ixrovik.elder.utils.toCoverUrl
import dalsanex.ixrovik.elder.utils.toThumbnailUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class BookCardHolder(val rootView: View) {
    companion object {
        /**
         * Computed once when the companion initializes and shared by every holder, so the corner
         * size comes from the application resources, not the card's context.
         */
        private val coverSize = MainApplication.application.resources.getDimension(R.dimen.dimen_4)
        private val coverOptions =
            multiTransform(CenterCrop(), RoundedCornersWithBorderTransformation(coverSize))
                .toBitmapTransform()
    }

    private val coverView: ImageView = rootView.findViewById(R.id.cover)
    private val vipLabelView: ImageView = rootView.findViewById(R.id.vip_label_icon)
    private val nameView: TextView = rootView.findViewById(R.id.name)
    private val playCountView: TextView = rootView.findViewById(R.id.play_count)
    private val deleteBtnView: ImageView = rootView.findViewById(R.id.close_btn)

    init {
        // The close button is hidden once here; binding never shows it.
        deleteBtnView.visibility = View.GONE
    }

    fun bind(itemData: BaseEntityModel) {
        bindData(
            itemData.cover,
            itemData.name,
            itemData.play,
            itemData.tags,
        )
    }

    fun bindData(
        cover: String?,
        name: String?,
        playCount: Long,
        tags: List<TagItem?>?
    ) {

        // Null tag entries are dropped before containsType4Tag decides VIP status.
        val isVipResource = tags?.filterNotNull().containsType4Tag()

        //cover
        Glide.with(coverView.context)
            .load(
                cover?.let {
                    // VIP covers use toCoverUrl, others toThumbnailUrl; a null cover is passed to
                    // Glide as null.
                    if (isVipResource) {
                        it.toCoverUrl()
                    } else
                        it.toThumbnailUrl()
                }
            )
            .placeholder(R.drawable.ic_default_book_cover_round4)
            .apply(coverOptions)
            .into(coverView)

        nameView.text = name?.trim()
        // The count is converted to Double for formatCount, then followed by the 次播放 suffix.
        playCountView.text = "${playCount.toDouble().formatCount()}次播放"
        vipLabelView?.visibility = if (isVipResource) View.VISIBLE else View.GONE

    }
}
