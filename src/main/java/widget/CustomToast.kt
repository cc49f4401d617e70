/*
 * Wraps a Toast so callers can set text, position and a custom view before showing or cancelling
 * it.
 */
package widget

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * 可设置自定义视图的 Toast
 */
class CustomToast private constructor(private val toast: Toast) {

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        toast.setGravity(gravity, xOffset, yOffset)
    }

    @Suppress("DEPRECATION")
    fun setView(view: View) {
        toast.view = view
    }

    fun show() {
        toast.show()
    }

    fun cancel() {
        toast.cancel()
    }

    companion object {
        @JvmStatic
        fun makeText(context: Context, text: CharSequence?, duration: Int): CustomToast {
            // The application context keeps the toast from holding an activity; null text leaves
            // the text unset, for callers that supply a view instead.
            return CustomToast(Toast(context.applicationContext).apply {
                this.duration = duration
                if (text != null) setText(text)
            })
        }
    }
}
