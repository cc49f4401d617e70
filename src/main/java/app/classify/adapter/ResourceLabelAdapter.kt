package app.classify.adapter

import a9.c_2
import a9.d_2
import android.content.Context
import app.listing.BaseNavigatorAdapter
import dalsanex.ixrovik.elder.model.ResourceLabelType
import dalsanex.ixrovik.elder.view.FontPagerTitleView

class ResourceLabelAdapter(bindListener: ((BaseNavigatorAdapter<*>, Int) -> Unit)?) : BaseNavigatorAdapter<ResourceLabelType>(bindListener) {
    override fun b(context: Context?): c_2? {
        return null
    }

    /**
     * Each title reports its own position to bindListener; a missing item leaves the title blank.
     */
    override fun c(context: Context, position: Int): d_2 {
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
