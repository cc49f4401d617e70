/*
 * Shows or hides the soft keyboard through the activity's input method service, doing nothing when
 * that service is unavailable.
 */
package util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** 软键盘显示/隐藏 */
object KeyboardUtils {
    @JvmStatic
    fun setKeyboardVisible(activity: Activity, visible: Boolean, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        if (visible) {
            imm.showSoftInput(view, 0)
        } else {
            // Hiding goes by the view's window token, so any view attached to the window will do.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
