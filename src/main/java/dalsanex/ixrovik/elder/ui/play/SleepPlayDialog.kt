/*
 * Bottom dialog that shows the current sleep-timer state and hosts SleepPlayFragment, where a
 * timer is picked. refreshSleepState reads the mode from SleepModePlayHelp and shows one of three
 * things: the remaining countdown, re-posting itself on a main-thread handler each second; the
 * remaining section count; or nothing, by hiding the cancel row. Picking a timer in the child
 * fragment writes to the shared view model's currentIndex, which this dialog observes to close
 * itself. The cancel button resets the helper and dismisses.
 */
package dalsanex.ixrovik.elder.ui.play

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import dalsanex.ixrovik.elder.mediaplayer.SleepModePlayHelp
import dialog.BaseSlideBottomDialog

class SleepPlayDialog : BaseSlideBottomDialog() {

    private val viewModel by viewModels<PlayViewModel>()

    private lateinit var cancelSleepLayout: View
    private lateinit var cancelSleepBtn: View
    private lateinit var sleepTimeView: TextView

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    // Re-runs the state refresh once per second while a timer is counting down
    private val tickTask = Runnable { onTick() }

    private fun onTick() {
        refreshSleepState()
    }

    private fun refreshSleepState() {
        val modeValue = SleepModePlayHelp.modeLiveData.value
        when (modeValue?.mode) {
            SleepMode.MODE_TIME -> {
                cancelSleepLayout.visibility = View.VISIBLE
                // Integer division truncates, so a deadline 1,500 ms away gives 1 and shows 00:01,
                // while one 900 ms away gives 0 and hides the row.
                val remainSeconds = (SleepModePlayHelp.getTimeDeadline() - System.currentTimeMillis()) / 1000
                if (remainSeconds > 0) {
                    sleepTimeView.text = formatTime(remainSeconds)
                    // Removing first keeps at most one tick queued, since this method runs both
                    // from initView and from the tick itself.
                    handler.removeCallbacks(tickTask)
                    handler.postDelayed(tickTask, 1000)
                } else {
                    cancelSleepLayout.visibility = View.GONE
                }
            }
            SleepMode.MODE_SECTION -> {
                cancelSleepLayout.visibility = View.VISIBLE
                val sectionRemaining = SleepModePlayHelp.getSectionRemaining()
                // Section mode posts no tick, so this count is refreshed only when the view is set
                // up.
                if (sectionRemaining > 0) {
                    sleepTimeView.text = "${sectionRemaining}集"
                } else {
                    cancelSleepLayout.visibility = View.GONE
                }
            }
            else -> {
                cancelSleepLayout.visibility = View.GONE
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private fun formatTime(second: Long): String {
        // 754 seconds gives 12 minutes and 34 seconds, shown as 12:34, while 125 seconds gives
        // 02:05 because small minute counts are zero-padded.
        val mins = (second / 60).toInt()
        val seconds = (second % 60).toInt()
        val minStr = if (mins > 10) {
            mins.toString()
        } else {
            String.format("%02d", mins)
        }
        val minsStr = String.format("%02d", seconds)
        return "$minStr:$minsStr"
    }

    override fun getLayoutId(): Int = R.layout.dialog_sleep_play

    override fun initView(view: View) {
        super.initView(view)
        cancelSleepLayout = view.findViewById(R.id.cancel_layout)
        cancelSleepBtn = view.findViewById(R.id.cancel_btn)
        sleepTimeView = view.findViewById(R.id.sleep_time)
        cancelSleepBtn.setOnClickListener { onCancelClick(it) }
        refreshSleepState()
    }

    private fun onCancelClick(view: View) {
        SleepModePlayHelp.reset()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        // Stops the pending tick so it cannot write to the views of a destroyed view hierarchy.
        handler.removeCallbacks(tickTask)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.currentIndex.observe(viewLifecycleOwner) { onSleepStatusChanged(it) }
    }

    private fun onSleepStatusChanged(integer: Int?) {
        // Any non-null value, such as the 1 set by SleepPlayFragment, closes the dialog, and
        // isAdded skips dismissing once it is detached.
        if (integer == null) { return }
        if (isAdded) { dismissAllowingStateLoss() }
    }

    override fun initContent(rootView: ViewGroup) {
        val title = getString(R.string.dialog_sleep_play_title)
        setTitleText(title)
        childFragmentManager.beginTransaction()
            .replace(R.id.contentLayout, SleepPlayFragment.newInstance(), SleepPlayFragment::class.java.simpleName)
            .commit()
    }

}
