/*
 * A state overlay made of a plain view filled with one color resource and shifted down by an
 * optional pixel offset.
 */
package uistate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

/**
 * 纯色背景的状态视图，盖住内容
 */
class ColorEmptyViewConfig(private val colorRes: Int) : EmptyViewConfig() {
    private var topOffset = 0

    /** Moves the background down by this many pixels, leaving the top uncovered. */
    fun setTopOffset(px: Int) {
        topOffset = px
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return View(parent.context).apply {
            setBackgroundColor(ContextCompat.getColor(parent.context, colorRes))
            translationY = topOffset.toFloat()
            // Being clickable, the overlay takes the taps, so the content under it can't be
            // reached.
            isClickable = true
        }
    }
}
