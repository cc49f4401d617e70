/*
 * Shows one named state overlay at a time over a target view. attach must run first to supply the
 * container; before that, show does nothing. Each state's view is built on its first show and
 * cached by name. After that it is only hidden and shown, until reset drops the cache.
 */
package uistate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 在目标视图上叠加状态视图（加载中、空、错误等），按名字显示
 */
class UiStateService private constructor(private val states: Map<String, EmptyViewConfig>) {
    private var container: ViewGroup? = null
    private val views = HashMap<String, View>()

    /**
     * 把目标视图放进一个 FrameLayout，状态视图叠在它上面
     */
    fun attach(target: View) {
        val parent = target.parent as? ViewGroup
        // A target without a parent becomes the container itself if it is a ViewGroup; otherwise
        // container stays null.
        container = if (parent == null) {
            target as? ViewGroup
        } else {
            val index = parent.indexOfChild(target)
            val frame = FrameLayout(target.context)
            // The target is detached before the frame takes its index and layout params, since a
            // view can have only one parent.
            parent.removeViewAt(index)
            parent.addView(frame, index, target.layoutParams)
            frame.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            frame
        }
    }

    fun getState(name: String): EmptyViewConfig? = states[name]

    fun show(name: String) {
        val parent = container ?: return
        // An unknown name returns before clear, leaving the current state on screen.
        val config = states[name] ?: return
        clear()
        val view = views.getOrPut(name) {
            config.createView(LayoutInflater.from(parent.context), parent).also {
                parent.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        view.visibility = View.VISIBLE
        // Moving the view to the end of the child list makes it draw above the target and the
        // other states.
        view.bringToFront()
    }

    fun clear() {
        views.values.forEach { it.visibility = View.GONE }
    }

    /**
     * 移除已创建的状态视图，下次显示时重新创建
     */
    fun reset() {
        views.values.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        views.clear()
    }

    class Builder {
        private val states = LinkedHashMap<String, EmptyViewConfig>()

        fun add(name: String, config: EmptyViewConfig): Builder {
            states[name] = config
            return this
        }

        fun build() = UiStateService(states)
    }
}
