/*
 * Supplies tab titles to a MagicIndicator navigator from resource label types and draws no
 * indicator. Each title view shows the label name when an item exists at its position. Clicking a
 * title calls bindListener with this adapter and that position.
 */
package app.classify.adapter

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import android.content.Context
import app.listing.BaseListAdapter
import dalsanex.ixrovik.elder.model.ResourceLabelType
import dalsanex.ixrovik.elder.view.FontPagerTitleView

class ResourceLabelAdapter(bindListener: ((BaseListAdapter<*>, Int) -> Unit)?) : BaseListAdapter<ResourceLabelType>(bindListener) {
    override fun getIndicator(context: Context?): IPagerIndicator? {
        // No indicator is supplied for the titles.
        return null
    }

    override fun getTitleView(context: Context, position: Int): IPagerTitleView {
        val labelView = FontPagerTitleView(context)
        getItem(position)?.let {
            labelView.setText(it.labelName)
        }

        labelView.setOnClickListener {
            bindListener?.invoke(this, position)
        }

        return labelView
    }
}
