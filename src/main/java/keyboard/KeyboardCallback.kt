/*
 * Called only when visibility actually flips, with the new state.
 */
package keyboard

/** 软键盘显示状态回调 */
interface KeyboardCallback {
    fun onVisibilityChanged(isVisible: Boolean)
}
