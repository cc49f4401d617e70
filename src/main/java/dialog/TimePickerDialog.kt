/*
 * Dialog that lets the user pick a date, optionally with a time, on wheel views and reports it
 * through TimeSelectListener. The init block inflates the layout, wires the submit and cancel
 * buttons and configures a TimePickerView. setRange stores optional bounds, validates them and
 * hands them to the picker, then pulls selectedDate inside them and marks the wheels for refresh.
 * show() then pushes selectedDate, or the current time, onto the wheels once per refresh. Submit
 * parses the wheel text with the shared date format before calling the listener.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.lib.datepicker.wheelview.view.WheelView
import java.util.Calendar
import java.util.Date

class TimePickerDialog(
    context: Context,
    private val timeSelectListener: TimeSelectListener,
    initialType: Boolean = true,
    initialDate: Calendar? = null
) : Dialog(context, R.style.custom_dialog2), View.OnClickListener {
    interface TimeSelectListener {
        fun onTimeSelect(date: Date)
    }

    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_time, null)
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    private var selectedDate: Calendar? = initialDate
    /**
     * Starts true so that the first show() positions the wheels; each range change sets it to true
     * again.
     */
    private var pendingShowSetup: Boolean = true

    private val btnSubmit: Button
    private val btnCancel: Button
    private val pickerView: TimePickerView

    init {
        setCancelable(true)
        setContentView(dialogView)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the window
        // width.
        window?.setLayout(-1, -2)
        // Clicks that reach the root view close the dialog without submitting.
        dialogView.setOnClickListener { dismiss() }
        dialogView.isFocusable = true
        dialogView.isFocusableInTouchMode = true

        btnSubmit = dialogView.findViewById<Button>(R.id.btnSubmit).also { initButton(it, TAG_SUBMIT) }
        btnCancel = dialogView.findViewById<Button>(R.id.btnCancel).also { initButton(it, TAG_CANCEL) }
        btnCancel.setTextColor(Color.parseColor("#666666"))

        // When initialType is true only the year, month and day wheels are shown
        pickerView = TimePickerView(
            dialogView.findViewById(R.id.timepicker),
            booleanArrayOf(true, true, true, !initialType, !initialType, !initialType),
            17,
            18
        )
        initPicker()
        setCyclic(false)
        setHighlightColor(Color.parseColor("#f39c11"))
        setLabels()
    }

    private fun initButton(button: Button, tag: String) {
        button.tag = tag
        button.setOnClickListener(this)
        button.textSize = 17f
    }

    private fun initPicker() {
        timeSelectListener?.let {
            pickerView.setOnTimeChangedListener {
                try {
                    TimePickerView.getDateFormat().parse(pickerView.getTimeText())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        pickerView.setItemsVisibleCount(5)
        pickerView.setCenterLabel(true)
        pickerView.setDividerType(WheelView.DividerType.FILL)
        pickerView.setLineSpacingMultiplier(2.0f)
        pickerView.setAlphaGradient(false)
    }

    /**
     * Parses the wheels' text back into a Date; if parsing throws or returns null, the listener is
     * not called.
     */
    private fun submitSelectedDate() {
        timeSelectListener?.let {
            try {
                val date = TimePickerView.getDateFormat().parse(pickerView.getTimeText())
                if (date != null) {
                    it.onTimeSelect(date)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updatePickerFromSelected() {
        // With no selection yet, the wheels start at the current moment; Calendar.MONTH is
        // zero-based, so March is passed as 2.
        val base = selectedDate ?: Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
        }
        val year = base.get(Calendar.YEAR)
        val month = base.get(Calendar.MONTH)
        val day = base.get(Calendar.DAY_OF_MONTH)
        val hour = base.get(Calendar.HOUR_OF_DAY)
        val minute = base.get(Calendar.MINUTE)
        val second = base.get(Calendar.SECOND)
        pickerView.setTime(year, month, day, hour, minute, second)
    }

    private fun applyDateRange(parsedStartDate: Calendar?, parsedEndDate: Calendar?) {
        pickerView.setDateRange(parsedStartDate, parsedEndDate)
        clampSelectedDate(parsedStartDate, parsedEndDate)
        // Forces the next show() to reapply selectedDate, which the clamp may have changed.
        pendingShowSetup = true
    }

    // Moves the selected date onto a range bound when it is missing or outside the range
    private fun clampSelectedDate(parsedStartDate: Calendar?, parsedEndDate: Calendar?) {
        when {
            // With both bounds set, any out-of-range value snaps to the start; for example, range
            // 100..200 with selection 250 becomes 100, not 200.
            parsedStartDate != null && parsedEndDate != null -> {
                val targetTime = selectedDate?.timeInMillis
                if (targetTime == null || targetTime < parsedStartDate.timeInMillis || targetTime > parsedEndDate.timeInMillis) {
                    selectedDate = parsedStartDate
                }
            }
            parsedStartDate != null -> {
                val targetTime = selectedDate?.timeInMillis
                if (targetTime == null || targetTime < parsedStartDate.timeInMillis) {
                    selectedDate = parsedStartDate
                }
            }
            parsedEndDate != null -> {
                val targetTime = selectedDate?.timeInMillis
                if (targetTime == null || targetTime > parsedEndDate.timeInMillis) {
                    selectedDate = parsedEndDate
                }
            }
        }
    }

    /**
     * Only one check applies per case: with both bounds set, only their order is required, and the
     * 1900 and 2100 year limits are checked only when a single bound is set. A failed require
     * throws IllegalArgumentException before the range reaches the picker.
     */
    private fun validateRange() {
        val parsedStartDate = startDate
        val parsedEndDate = endDate
        when {
            parsedStartDate != null && parsedEndDate != null -> {
                require(parsedStartDate.timeInMillis <= parsedEndDate.timeInMillis) { "startDate can't be later than endDate" }
            }
            parsedStartDate != null -> {
                require(parsedStartDate.get(Calendar.YEAR) >= 1900) { "The startDate can not as early as 1900" }
            }
            parsedEndDate != null -> {
                require(parsedEndDate.get(Calendar.YEAR) <= 2100) { "The endDate should not be later than 2100" }
            }
        }
        applyDateRange(parsedStartDate, parsedEndDate)
    }

    fun setCyclic(cyclic: Boolean) {
        pickerView.setCyclic(cyclic)
    }

    fun setHighlightColor(color: Int) {
        pickerView.setHighlightTextColor(color)
        btnSubmit.setTextColor(color)
    }

    fun setLabels(
        year: String? = null,
        month: String? = null,
        day: String? = null,
        hour: String? = null,
        min: String? = null,
        sec: String? = null
    ) {
        pickerView.setLabels(year, month, day, hour, min, sec)
    }

    /**
     * Passing neither bound changes nothing, while passing one clears the other, so setRange(min =
     * 5) drops an earlier max. Each bound becomes a Calendar in the default time zone and locale.
     */
    fun setRange(min: Long? = null, max: Long? = null) {
        val newStartDate = min
        val newEndDate = max
        if (newStartDate != null || newEndDate != null) {
            startDate = null
            endDate = null
            if (newStartDate != null) {
                startDate = Calendar.getInstance().apply { timeInMillis = newStartDate }
            }
            if (newEndDate != null) {
                endDate = Calendar.getInstance().apply { timeInMillis = newEndDate }
            }
            validateRange()
        }
    }

    override fun onClick(v: View) {
        // Both buttons end in dismiss; only the submit tag reports the date first.
        if ((v.tag as? String) == TAG_SUBMIT) {
            submitSelectedDate()
        }
        dismiss()
    }

    override fun show() {
        // Setup runs before super.show, so the wheels are positioned before the dialog appears.
        // Later shows without a range change keep whatever the user left on the wheels.
        if (pendingShowSetup) {
            pendingShowSetup = false
            updatePickerFromSelected()
        }
        super.show()
    }

    companion object {
        private const val TAG_SUBMIT = "submit"
        private const val TAG_CANCEL = "cancel"
    }
}
