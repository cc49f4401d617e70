/*
 * Watches an activity's decor view on each layout pass. The gap between the root height and the
 * bottom of the visible frame is the keyboard height, and a gap over a quarter of the root height
 * counts as shown.
 */
package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * 监听软键盘显示/隐藏：根布局可见区域比窗口矮出屏幕高度的 1/4 以上即认为键盘弹出，
 * layout 记下键盘高度，供键盘上方的视图设置底边距。
 */
object KeyboardHelper {

    val layout = KeyboardLayout()

    class KeyboardLayout {
        internal var keyboardHeight = 0

        fun getBottomMargin(): Int = keyboardHeight
    }

    fun registerListener(activity: Activity, callback: KeyboardCallback) {
        val root = activity.window.decorView
        // Each registration keeps its own visible flag, starting hidden, while layout is shared by
        // all of them.
        var visible = false
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            root.getWindowVisibleDisplayFrame(rect)
            val height = root.rootView.height - rect.bottom
            // For example, with a 2000px root, a 600px gap is over 500 and counts as shown, while
            // a 120px gap counts as hidden.
            val nowVisible = height > root.rootView.height / 4
            if (nowVisible != visible) {
                visible = nowVisible
                layout.keyboardHeight = if (nowVisible) height else 0
                callback.onVisibilityChanged(nowVisible)
            }
        })
    }
}
