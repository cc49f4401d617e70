package uistate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

/**
 * 纯色背景的状态视图，盖住内容
 */
class ColorEmptyViewConfig(private val colorRes: Int) : EmptyViewConfig() {
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return View(parent.context).apply {
            setBackgroundColor(ContextCompat.getColor(parent.context, colorRes))
            isClickable = true
        }
    }
}
