/*
 * Keeps the app-wide sleep state, which ends playback at a clock deadline or after a number of
 * played sections. The start methods take an index into resource arrays whose value and text lists
 * share positions; startTimer sets an exact alarm through SleepModeReceiver, while startSection
 * counts down in onSectionPlayed. Each state change ends in notifyState, which sets LiveData.value
 * and so must run on the main thread.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.SleepModeData
import dalsanex.ixrovik.elder.utils.MessageToast

object SleepModePlayHelp {
    private var mode: SleepMode = SleepMode.MODE_CLOSE
    private val timeValuesOfText: Array<String> by lazy {
        MainApplication.getApplication().resources.getStringArray(
            R.array.sleep_time_text_list
        )
    }
    private val sectionValuesOfText: Array<String> by lazy {
        MainApplication.getApplication().resources.getStringArray(
            R.array.sleep_section_text_list
        )
    }
    /**
     * Read once when the object is first used, unlike the lazy text arrays; entry i pairs with
     * entry i of the matching text array.
     */
    private val timeValues: IntArray =
        MainApplication.getApplication().resources.getIntArray(
            R.array.sleep_time_value_list
        )
    private val sectionValues: IntArray =
        MainApplication.getApplication().resources.getIntArray(
            R.array.sleep_section_value_list
        )

    private var sectionIndex = 0
    private var timeIndex = 0

    private var remainingSections = 0
    /**
     * Wall-clock milliseconds when the alarm fires; 0 after cancelTimer.
     */
    private var timeDeadline = 0L

    private val modeData = MutableLiveData<SleepModeData>()
    val modeLiveData: LiveData<SleepModeData> = modeData

    fun getTimeDeadline(): Long = timeDeadline
    fun getSectionRemaining(): Int = remainingSections

    /**
     * A future deadline in time mode gets an exact RTC_WAKEUP alarm, using the idle-allowed call
     * from API 23 on; any other state cancels the same PendingIntent, clearing an earlier alarm.
     */
    private fun updateAlarm() {
        val manager = MainApplication.getApplication().getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return
        val pendingIntent = SleepModeReceiver.createPendingIntent()
        if (mode == SleepMode.MODE_TIME && timeDeadline > System.currentTimeMillis()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    timeDeadline,
                    pendingIntent
                )
            } else {
                manager.setExact(AlarmManager.RTC_WAKEUP, timeDeadline, pendingIntent)
            }
        } else {
            manager.cancel(pendingIntent)
        }
    }

    /**
     * Index and value become 0 in MODE_CLOSE or for an out-of-range index. Unless forced, equal
     * data is not republished; onSectionPlayed forces it because reaching zero changes neither
     * mode, index nor value.
     */
    private fun notifyState(force: Boolean) {
        val index = when (mode) {
            SleepMode.MODE_TIME -> timeIndex
            SleepMode.MODE_SECTION -> sectionIndex
            else -> 0
        }
        val value = when (mode) {
            SleepMode.MODE_TIME -> {
                if (index in 0..timeValues.lastIndex) timeValues[index] else 0
            }

            SleepMode.MODE_SECTION -> {
                if (index in 0..sectionValues.lastIndex) sectionValues[index] else 0
            }

            else -> 0
        }
        val newData = SleepModeData(mode, index, value)
        if (force || newData != modeData.value) {
            modeData.value = newData
        }
    }

    fun reset() {
        cancelTimer()
        closeMode()
    }

    /**
     * Clears only the mode and counters; the deadline and alarm are left for cancelTimer.
     */
    fun closeMode() {
        mode = SleepMode.MODE_CLOSE
        remainingSections = 0
        timeIndex = 0
        notifyState(false)
    }

    fun cancelTimer() {
        mode = SleepMode.MODE_CLOSE
        timeIndex = 0
        timeDeadline = 0L
        updateAlarm()
        notifyState(false)
    }

    fun getValuesFor(model: SleepMode): IntArray? {
        return when (model) {
            SleepMode.MODE_TIME -> timeValues
            SleepMode.MODE_SECTION -> sectionValues
            else -> null
        }
    }

    fun getTextsFor(model: SleepMode): Array<String>? {
        return when (model) {
            SleepMode.MODE_TIME -> timeValuesOfText
            SleepMode.MODE_SECTION -> sectionValuesOfText
            else -> null
        }
    }

    fun getTextFor(model: SleepMode, index: Int): String? {
        return getTextsFor(model)?.getOrNull(index)
    }

    fun isSectionFinished(): Boolean {
        return remainingSections <= 0 && mode == SleepMode.MODE_SECTION
    }

    fun startSection(index: Int) {
        if (index < 0 || index >= sectionValues.size) {
            return
        }
        mode = SleepMode.MODE_SECTION
        sectionIndex = index
        // Leaving time mode here makes updateAlarm cancel any pending alarm.
        remainingSections = sectionValues[index]
        updateAlarm()
        notifyState(false)
        MessageToast.showMessage(
            MainApplication.getApplication(),
            "已设置为${getTextFor(mode, index)}后自动停止播放"
        )
    }

    fun startTimer(index: Int) {
        if (index < 0 || index >= timeValues.size) {
            return
        }
        // closeMode first discards any running section countdown.
        closeMode()
        mode = SleepMode.MODE_TIME
        timeIndex = index
        val minutes = timeValues[index]
        // Minutes become milliseconds, e.g. a value of 30 gives now + 1,800,000.
        timeDeadline = System.currentTimeMillis() + minutes * 60 * 1000
        updateAlarm()
        notifyState(false)
        MessageToast.showMessage(
            MainApplication.getApplication(),
            "已设置为${getTextFor(mode, index)}后自动停止播放"
        )
    }

    /**
     * Counts one played section, only in section mode; going from 1 to 0 forces a notify, after
     * which isSectionFinished returns true.
     */
    fun onSectionPlayed() {
        if (mode != SleepMode.MODE_SECTION) {
            return
        }
        remainingSections -= 1
        if (remainingSections <= 0) {
            notifyState(true)
        }
    }
}
