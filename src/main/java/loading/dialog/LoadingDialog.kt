/*
 * Wraps a Dialog that shows a spinner or an icon with an optional message. setMessageAndIcon
 * configures it and returns the same instance, so it can be chained before show.
 */
package loading.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import dalsanex.ixrovik.elder.R

class LoadingDialog(context: Context) {

    companion object LoadingDialogFactory{
        fun create(context: Context) : LoadingDialog {
            return LoadingDialog(context)
        }
    }

    /**
     * The dialog is built in the constructor, so its views exist before setMessageAndIcon looks
     * them up. Back cancels it, but outside touches do not.
     */
    private val dialog: Dialog = Dialog(context, R.style.CommonLoadingDialogStyle).apply {
        setContentView(R.layout.layout_common_loading_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    fun dismiss() {
        // A dialog that is not showing is left alone, and exceptions from dismissal are ignored.
        if (dialog.isShowing){
            try {
                dialog.dismiss()
            } catch (_: Exception) {

            }
        }
    }

    fun setMessageAndIcon(message: String?, icon: Int?): LoadingDialog {
        // A null or empty message keeps the layout's existing text, and a null icon shows the
        // spinner instead.
        message?.takeUnless { it.isEmpty() }?.let {
            dialog.findViewById<TextView>(R.id.message).text = it
        }
        val iconView = dialog.findViewById<ImageView>(R.id.icon)
        val progressView = dialog.findViewById<ProgressBar>(R.id.progress)
        if (icon != null) {
            iconView.setImageResource(icon)
            iconView.visibility = View.VISIBLE
            progressView.visibility = View.GONE
        } else {
            iconView.visibility = View.GONE
            progressView.visibility = View.VISIBLE
        }
        return this
    }

    fun show() {
        dialog.show()
    }
}
