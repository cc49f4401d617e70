/*
 * Tab title view for a pager indicator that pairs a title with an optional tips line. Both switch
 * between normal and selected styles when the indicator calls onSelected and onDeselected. The
 * title's text size follows the app's font scale from FontUtils, and the selected state also uses
 * the FontUtils typeface. Nothing changes while swiping, since onLeave and onEnter do nothing, and
 * all four content bounds report 0.
 */
package app.title

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dalsanex.ixrovik.core.font.FontUtils
import dalsanex.ixrovik.elder.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView

class ResourcePagerTitle(context: Context) : FrameLayout(context), IMeasurablePagerTitleView {

    private var titleView: TextView
    private var tipsView: TextView

    /**
     * Both colors start at 0, which is fully transparent, so callers set them before the view is
     * first selected.
     */
    var normalColor = 0
    var selectedColor = 0
    var titleSelectedSize = 20f
    var titleNormalSize = 22f

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_resource_pager_title, this)
        titleView = findViewById(R.id.titleTV)
        tipsView = findViewById(R.id.tipsTV)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        titleView.setTextColor(selectedColor)
        tipsView.setTextColor(selectedColor)

        // The size is in dip and scaled, so 20 with a scale of 1.2 gives 24 dip. Only the title
        // resizes; the tips keep their layout size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSelectedSize * FontUtils.loadFontSize())

        val defaultTypeface = FontUtils.getDefaultTypeface(context)
        // Only the system default typeface is shown bold when selected
        val style = if (defaultTypeface != Typeface.DEFAULT) Typeface.NORMAL else Typeface.BOLD
        titleView.setTypeface(defaultTypeface, style)
        tipsView.setTypeface(defaultTypeface, style)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        titleView.setTextColor(normalColor)
        tipsView.setTextColor(normalColor)


        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleNormalSize * FontUtils.loadFontSize())

        // Deselection always returns to the system default typeface, not the one FontUtils
        // supplies.
        titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        tipsView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }

    override fun getContentLeft(): Int {
        return 0
    }

    override fun getContentTop(): Int {
        return 0
    }

    override fun getContentRight(): Int {
        return 0
    }

    override fun getContentBottom(): Int {
        return 0
    }

    fun setTitle(text: String) {
        titleView.text = text
    }

    fun setTips(text: String) {
        // Setting tips also makes the line visible again after hideTips has removed it from layout
        // with GONE.
        tipsView.visibility = View.VISIBLE
        tipsView.text = text
    }

    fun hideTips() {
        tipsView.visibility = View.GONE
    }
}
