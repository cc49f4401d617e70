package app.track.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import app.stat.StatReporter
import app.util.isNotNullOrEmpty
import org.greenrobot.eventbus.EventBus
import loading.dialog.LoadingDialog

abstract class TrackedFragment : Fragment() {

    private var loadingDialog: LoadingDialog? = null

    private var trackParams: String? = null

    abstract fun getTrackId(): String?

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    open fun setTrackParams(params: String) {
        this.trackParams = params
    }

    /**
     * Without an attached context no dialog is created, so loadingDialog becomes null and a later
     * hideLoading does nothing.
     */
    fun showLoading(content: String) {
        val dialog = context?.let {
            LoadingDialog.create(it)
        }
        loadingDialog?.dismiss()
        loadingDialog = dialog
        loadingDialog?.setMessageAndIcon(content, null)
        loadingDialog?.show()
    }

    /**
     * The page is reported only when trackId is non-empty, but the log line is written either way.
     * Exceptions are caught so tracking cannot break onResume.
     */
    fun trackPageView() {
        try {
            val classNameString = this::class.java.simpleName
            val trackIdString = getTrackId()
            if (trackIdString.isNotNullOrEmpty()) {
                StatReporter.reportPage(trackIdString!!, trackParams)
            }
            Log.i("trackIdTest===", "track_class = $classNameString | trackId = $trackIdString | param = ${trackParams ?: ""}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Subclasses return true to be registered with the event bus while their view exists
    protected open fun isEventBusEnabled(): Boolean = false

    /**
     * Pairs with the register call in onViewCreated, so registration follows the view's lifetime, not the
     * fragment's.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on every resume, so each return to the foreground reports another page view.
     */
    override fun onResume() {
        super.onResume()
        trackPageView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this)
        }
    }
}
