/*
 * Feeds a RecyclerView with three kinds of row, picked from each StackRoomModel's type: title
 * rows, radio rows and classify rows. Radio and classify rows show a cover image loaded by Glide
 * over a left-to-right colour gradient. The gradient's colour pair is chosen by the row's index
 * within its own section, so colours cycle per section rather than across the whole list. Classify
 * rows find that index by subtracting a cached offset worked out from where the first Classify
 * item sits, and that cache is cleared whenever items are added through addAllAt or appendAll.
 * Clicks on radio and classify rows go to the optional listener along with the adapter position.
 */
package dalsanex.ixrovik.elder.ui.stackroom.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.adapter.BaseListAdapter

import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.StackRoomModel
import dalsanex.ixrovik.elder.model.StackRoomType
import dalsanex.ixrovik.elder.utils.multiTransform
import dalsanex.ixrovik.elder.utils.toBitmapTransform

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * When onItemClickListener is null, tapping a row does nothing.
 */
class StackRoomAdapter(val onItemClickListener: ((adapter: StackRoomAdapter, position: Int) -> Unit)? = null) : BaseListAdapter<StackRoomModel>() {

    /**
     * Corner radius in pixels used by Glide to round the loaded bitmap, so the image matches the
     * rounded gradient drawn underneath it.
     */
    private val coverCornerRadius = MainApplication.getApplication().resources.getDimensionPixelSize(R.dimen.dimen_8)

    /**
     * Ten colour pairs, each a translucent and an opaque form of one hue, used as the start and
     * end of radio cover gradients; the array is built on first use.
     */
    private val localRadioColors by lazy {
        arrayOf(
            intArrayOf(Color.parseColor("#99F75C2F"), Color.parseColor("#FFF75C2F")),
            intArrayOf(Color.parseColor("#99FFB11B"), Color.parseColor("#FFFFB11B")),
            intArrayOf(Color.parseColor("#993A8FB7"), Color.parseColor("#FF3A8FB7")),
            intArrayOf(Color.parseColor("#995DAC81"), Color.parseColor("#FF5DAC81")),
            intArrayOf(Color.parseColor("#99B55D4C"), Color.parseColor("#FFB55D4C")),
            intArrayOf(Color.parseColor("#99D05A6E"), Color.parseColor("#FFD05A6E")),
            intArrayOf(Color.parseColor("#99E98B2A"), Color.parseColor("#FFE98B2A")),
            intArrayOf(Color.parseColor("#99005CAF"), Color.parseColor("#FF005CAF")),
            intArrayOf(Color.parseColor("#9982AC46"), Color.parseColor("#FF82AC46")),
            intArrayOf(Color.parseColor("#996F3381"), Color.parseColor("#FF6F3381"))
        )
    }

    /**
     * The same ten pairs as the radio set in a different order, so the classify section starts its
     * colour cycle on a different hue.
     */
    private val localClassifyColors by lazy {
        arrayOf(
            intArrayOf(Color.parseColor("#99FFB11B"), Color.parseColor("#FFFFB11B")),
            intArrayOf(Color.parseColor("#9982AC46"), Color.parseColor("#FF82AC46")),
            intArrayOf(Color.parseColor("#99F75C2F"), Color.parseColor("#FFF75C2F")),
            intArrayOf(Color.parseColor("#99005CAF"), Color.parseColor("#FF005CAF")),
            intArrayOf(Color.parseColor("#995DAC81"), Color.parseColor("#FF5DAC81")),
            intArrayOf(Color.parseColor("#99E98B2A"), Color.parseColor("#FFE98B2A")),
            intArrayOf(Color.parseColor("#993A8FB7"), Color.parseColor("#FF3A8FB7")),
            intArrayOf(Color.parseColor("#996F3381"), Color.parseColor("#FF6F3381")),
            intArrayOf(Color.parseColor("#99B55D4C"), Color.parseColor("#FFB55D4C")),
            intArrayOf(Color.parseColor("#99D05A6E"), Color.parseColor("#FFD05A6E"))
        )
    }

    /**
     * Null means the offset has not been computed since the last addition.
     */
    private var classifyOffset: Int? = null

    // Number of radio entries before the classify section, cached until the list changes
    private fun computeClassifyOffset(): Int {
        classifyOffset?.let { return it }
        var hasRadio = false
        for (index in 0 until items.size) {
            val viewType = getItemViewType(index)
            if (viewType == StackRoomType.Radio.ordinal) {
                hasRadio = true
            }
            if (viewType == StackRoomType.Classify.ordinal) {
                // Example: for Title, Radio, Radio, Radio, Title, Classify, the first Classify is
                // at index 5 and a radio was seen, so the offset is 5 - 2 = 3; with Title,
                // Classify it is 1 - 1 = 0.
                return (index - if (hasRadio) 2 else 1).also { classifyOffset = it }
            }
        }
        // When there is no Classify item, 0 is returned without being cached, so the next call
        // scans the list again.
        return 0
    }

    private fun createCoverDrawable(view: ImageView, colors: Array<IntArray>, position: Int): Drawable {
        // Reuses the GradientDrawable already on a recycled view and creates a new one only when
        // the view holds something else, such as a loaded bitmap.
        val drawable = (view.drawable as? GradientDrawable) ?: GradientDrawable()
        drawable.cornerRadius = MainApplication.getApplication().resources.getDimensionPixelSize(R.dimen.dimen_8).toFloat()
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        // Pairs repeat every ten rows: position 12 uses pair 2. Callers clamp position to at least
        // 0, so the index is never negative.
        drawable.colors = colors[position % colors.size]
        return drawable
    }

    private fun loadCover(colors: Array<IntArray>, view: ImageView, cover: String?, position: Int) {
        val drawable = createCoverDrawable(view, colors, position)
        // Without a cover URL the gradient is the final image. Otherwise it is handed to Glide
        // as both placeholder and error image.
        if (cover.isNullOrEmpty()) {
            view.setImageDrawable(drawable)
        } else {
            Glide.with(view.context)
                .load(cover)
                .placeholder(drawable)
                .error(drawable)
                .apply(
                    multiTransform(
                            CenterCrop(),
                            RoundedCornersTransformation(coverCornerRadius, 0)
                        ).toBitmapTransform()
                ).into(view)
        }
    }

    /**
     * View types are enum ordinals, so onCreateViewHolder and computeClassifyOffset compare
     * against ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    /**
     * Any type other than Title or Radio falls through to a ClassifyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == StackRoomType.Title.ordinal) {
            return TitleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_stack_room_title, parent, false)
            )
        } else {
            if (viewType == StackRoomType.Radio.ordinal) {
                return RadioViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.adapter_stack_room_radio, parent, false)
                )
            } else {
                return ClassifyViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.adapter_stack_room_class, parent, false)
                )
            }
        }
    }

    override fun addAllAt(position: Int, list: List<StackRoomModel>) {
        super.addAllAt(position, list)
        // Added items can move the first Classify item, so the cached offset is cleared and
        // computed again on the next classify bind.
        classifyOffset = null
    }

    override fun appendAll(list: List<StackRoomModel>) {
        super.appendAll(list)
        classifyOffset = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no item leaves the holder unbound.
        val item = getItemOrNull(position) ?: return
        if (holder is TitleViewHolder) {
            holder.bindTitle(item)
        } else if (holder is RadioViewHolder) {
            holder.bindRadio(item)
        } else if (holder is ClassifyViewHolder) {
            holder.bindClassify(item)
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The title layout's root view must be a TextView, or this cast throws.
         */
        private val titleView = itemView as TextView

        fun bindTitle(item: StackRoomModel) {
            titleView.text = item.typeName
        }
    }

    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView: ImageView = itemView.findViewById(R.id.cover)
        private val labelNameView: TextView = itemView.findViewById(R.id.label_name)

        init {
            // adapterPosition is read when the click happens, not when the holder is created, so
            // it reflects the row's current place.
            itemView.setOnClickListener { onItemClickListener?.invoke(this@StackRoomAdapter, adapterPosition) }
        }

        fun bindRadio(item: StackRoomModel) {
            // One title row is assumed to come before the radio rows, so adapter position 1 maps
            // to colour pair 0.
            val offset = (adapterPosition - 1).coerceAtLeast(0)
            loadCover(localRadioColors, coverView, item.label?.cover, offset)
            labelNameView.text = item.label?.labelName
            labelNameView.contentDescription = "${item.label?.labelName}随心听，点击即可播放该合集内容"
        }
    }

    inner class ClassifyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView: ImageView = itemView.findViewById(R.id.cover)
        private val labelNameView: TextView = itemView.findViewById(R.id.label_name)

        init {
            itemView.setOnClickListener { onItemClickListener?.invoke(this@StackRoomAdapter, adapterPosition) }
        }

        fun bindClassify(item: StackRoomModel) {
            // With offset 3 the subtraction is 5, so the first classify row at adapter position 5
            // gets pair 0. With offset 0 the subtraction is 1, so the row at position 1 gets pair
            // 0.
            val position = adapterPosition - computeClassifyOffset().let { if (it > 0) it + 2 else it + 1 }
            loadCover(localClassifyColors, coverView, item.label?.cover, position.coerceAtLeast(0))
            labelNameView.text = item.label?.labelName
            labelNameView.contentDescription = "${item.label?.labelName}分类，点击进入该分类"
        }
    }
}
