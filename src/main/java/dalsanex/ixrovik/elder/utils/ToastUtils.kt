/*
 * Builds CustomToast instances from inflated layouts and shows them, moving to the main thread
 * when called from elsewhere. Text toasts use toast_tips_layout near the bottom. Popups use
 * common_tips_succcess with an icon and are centered unless a positive bottom margin is given. Off
 * the main thread, the newest toast replaces any pending one. Under the object lock it cancels the
 * previous currentToast, stores the new one and reposts a single runnable, which reads
 * currentToast under the same lock. A burst of calls therefore ends with only the last toast
 * showing.
 */
package dalsanex.ixrovik.elder.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import base.AppContext
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import app.util.DensityUtils
import widget.CustomToast

object ToastUtils {

    /**
     * Created lazily, under the lock, on the first call made off the main thread.
     */
    private var mainHandler: Handler? = null

    private var currentToast: CustomToast? = null

    private val showToastRunnable = Runnable {

        // Shows whichever toast is current when the runnable runs, not when it was posted.
        showDirect(synchronized(this@ToastUtils) { currentToast })
    }

    private fun showDirect(toast: CustomToast?) {
        toast?.show()
    }

    fun showResToast(@StringRes resId: Int, duration: Long = 0L) {
        val context = AppContext.provide().applicationContext
        showToast(context, context.getString(resId), duration)
    }

    fun showToast(context: Context?, msg: String?, duration: Long) {
        // A null or empty message becomes a fixed placeholder text. A null context falls back to
        // the application instance.
        val content = if (msg.isNullOrEmpty()) "error, no msg, plz check." else msg
        val toast = createToast(context ?: MainApplication.application, content, duration)
        showToast(toast)
    }

    fun showText(msg: String?, duration: Int = 0) {
        val appContext = AppContext.provide().applicationContext
        showToast(appContext, msg, duration.toLong())
    }

    private fun showToast(toast: CustomToast) {
        val context = AppContext.provide()
        // On the main thread the toast is shown at once, leaving currentToast and the pending
        // runnable untouched.
        if (Thread.currentThread() == context.mainLooper.thread) {
            showDirect(toast)
        } else synchronized(this) {
            currentToast?.cancel()
            if (mainHandler == null) {
                mainHandler = Handler(Looper.getMainLooper())
            }
            currentToast = toast
            mainHandler?.removeCallbacks(showToastRunnable)
            mainHandler?.post(showToastRunnable)
        }
    }

    private fun createToast(context: Context, msg: String, duration: Long): CustomToast {

        val view = LayoutInflater.from(context).inflate(R.layout.toast_tips_layout, null)
        val tv_msg: TextView = view.findViewById(R.id.message)
        tv_msg.text = msg
        // duration > 0 means LENGTH_LONG, otherwise LENGTH_SHORT. The toast sits 152 dp above the
        // bottom edge.
        val toast = CustomToast.makeText(
            context,
            null,
            if (duration > 0) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        )
        toast.setGravity(
            Gravity.BOTTOM, 0,
            DensityUtils.dpToPx(context.applicationContext, 152)
        )
        toast.setView(view)

        return toast
    }

    fun showErrorRes(@StringRes resId: Int) {
        val context = AppContext.provide()
        // Error popups pass -1 as margin, so they are centered, with duration 0; showSuccess
        // passes duration 1.
        showPopup(context, context.getString(resId), R.drawable.icon_mistake_popup, -1, 0)
    }

    fun showError(msg: String?) {
        val context = AppContext.provide()
        showPopup(context, msg, R.drawable.icon_mistake_popup, -1, 0)
    }

    fun showSuccess(context: Context?, msg: String?) {
        showPopup(context, msg, R.drawable.icon_right_popup, -1, 1)
    }

    /**
     * 带图标图片弹窗
     * @param bottomMargin 底下的边距 -1代表中间弹
     */
    fun showPopup(
        context: Context?,
        msg: String?,
        icoRes: Int,
        bottomMargin: Int,
        duration: Int
    ) {
        val toast = createSuccessToast(context ?: MainApplication.application, msg, icoRes, bottomMargin, duration)
        showToast(toast)
    }

    private fun createSuccessToast(
        context: Context,
        msg: String?,
        icoRes: Int,
        bottomMargin: Int,
        duration: Int
    ): CustomToast {
        val view = LayoutInflater.from(context).inflate(
            R.layout.common_tips_succcess, RelativeLayout(context.applicationContext), true
        )
        val img = view.findViewById<ImageView>(R.id.tips_success_image)
        // A non-positive icon id falls back to the success icon.
        img.setImageResource(if (icoRes > 0) icoRes else R.drawable.icon_right_popup)
        val tv_msg = view.findViewById<TextView>(R.id.tips_success_msg)
        tv_msg.text = msg
        // duration goes straight to makeText here, unlike the text path, which maps it to
        // LENGTH_SHORT or LENGTH_LONG.
        val toast = CustomToast.makeText(context, null, duration)
        // Only a positive margin anchors the popup to the bottom; -1 or 0 centers it.
        if (bottomMargin > 0) {
            toast.setGravity(Gravity.BOTTOM, 0, bottomMargin)
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0)
        }
        toast.setView(view)
        return toast
    }

}
