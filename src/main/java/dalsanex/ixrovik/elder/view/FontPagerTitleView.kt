/*
 * Builds a pager tab title from the font_pager_title layout and restyles it on every selection
 * change. The selected title gets the typeface from FontUtils, the selected state and an extra top
 * padding. A deselected title goes back to the default typeface, loses the selected state and has
 * its top padding set to zero.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import dalsanex.ixrovik.core.font.FontUtils
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * 可设置适老字体的PagerTitleView.
 */
class FontPagerTitleView(
    context: Context
) : CommonPagerTitleView(context) {
    private val selectedTypeface = FontUtils.getDefaultTypeface(context)
    private lateinit var titleText: TextView
    /**
     * The padding is read through the application's resources, not the view's context, and only
     * the top edge is switched; left, right and bottom padding keep their current values.
     */
    private val selectedPaddingTop = MainApplication.application.resources
        .getDimensionPixelSize(R.dimen.dimen_2)

    init {
        setContentView(R.layout.font_pager_title)
        titleText = findViewById(R.id.font_title)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        titleText.typeface = Typeface.DEFAULT
        titleText.isSelected = false
        titleText.setPadding(
            titleText.paddingLeft,
            0,
            titleText.paddingRight,
            titleText.paddingBottom
        )
    }

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        titleText.typeface = selectedTypeface
        titleText.isSelected = true
        titleText.setPadding(
            titleText.paddingLeft,
            selectedPaddingTop,
            titleText.paddingRight,
            titleText.paddingBottom
        )
    }

    /**
     * The title can be set right after construction, because titleText is bound in init.
     */
    fun setText(title: String?) {
        titleText.text = title
    }
}
