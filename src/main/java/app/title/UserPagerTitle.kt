/*
 * Single-line tab title for a pager indicator. Selection sets the title's color and its selected
 * state, and deselection restores the normal color and clears that state. Nothing changes during
 * swipes, and all four content bounds report 0, so an indicator that measures content gets no text
 * edges from this view.
 */
package app.title

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import dalsanex.ixrovik.core.font.FontUtils
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView

class UserPagerTitle(context: Context) : FrameLayout(context), IMeasurablePagerTitleView {

    private var titleView: TextView

    /**
     * Both colors start at 0, which is fully transparent, until the caller assigns them.
     */
    var normalColor = 0
    var selectedColor = 0
    var selectedSize = 20f
    var normalSize = 22f

    private val typeface = FontUtils.getDefaultTypeface(context)
    private val titleGap = MainApplication.getApplication().resources.getDimensionPixelSize(R.dimen.dimen_2)


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_pager_title, this)
        titleView = findViewById(R.id.titleTV)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        titleView.setTextColor(selectedColor)

        // The selected flag lets state-dependent resources in the title's layout, such as selector
        // drawables or color lists, react.
        titleView.isSelected = true
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        titleView.setTextColor(normalColor)

        titleView.isSelected = false
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }

    override fun getContentRight(): Int {
        return 0
    }

    override fun getContentLeft(): Int {
        return 0
    }

    override fun getContentTop(): Int {
        return 0
    }

    override fun getContentBottom(): Int {
        return 0
    }

    fun setTitle(text: String) {
        titleView.text = text
    }
}
