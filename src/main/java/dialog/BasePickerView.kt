/*
 * Drives six date-time wheels supplied by a subclass, each backed by a list of integers shown as
 * text. setDateRange stores inclusive bounds, and setTime fills the wheels in the order year,
 * month, day, hour, minute, second, clamping each wanted value into its allowed range. Selecting
 * the year or month wheel refills the dependent month and day wheels before the change listener
 * runs. getTimeText reads the selected integers back into one formatted string.
 */
package dialog

import android.content.Context
import android.view.View
import dalsanex.ixrovik.lib.datepicker.wheelview.view.WheelView
import java.util.Calendar

/**
 * 年、月、日、时、分、秒六个滚轮的联动：月数和天数随年月变，限定在 setDateRange 给的范围里。
 * type 的六项依次决定各滚轮是否显示。
 */
abstract class BasePickerView(
    context: Context,
    private val type: BooleanArray,
    private val gravity: Int,
    private val textSizeSp: Int
) {
    /** 0 年、1 月、2 日、3 时、4 分、5 秒 */
    abstract fun getWheelView(index: Int): WheelView

    /**
     * The bounds only take effect at the next setTime or wheel selection; changing them does not
     * refill the wheels.
     */
    private var startYear = DEFAULT_START_YEAR
    private var endYear = DEFAULT_END_YEAR
    private var startMonth = 1
    private var endMonth = 12
    private var startDay = 1
    private var endDay = 31
    private var onTimeChanged: (() -> Unit)? = null

    // 子类的滚轮在其构造完成后才有，所以首次用到时再取
    private val wheels: List<WheelView> by lazy {
        (0..5).map { index ->
            getWheelView(index).apply {
                // Hidden wheels keep their values and still appear in getTimeText.
                visibility = if (type[index]) View.VISIBLE else View.GONE
                setGravity(gravity)
                setTextSize(textSizeSp.toFloat())
                setOnItemSelectedListener { onWheelSelected(index) }
            }
        }
    }

    /** 每个滚轮的数值，与其文字一一对应 */
    private val values = Array(6) { emptyList<Int>() }

    fun setOnTimeChangedListener(listener: () -> Unit) {
        onTimeChanged = listener
    }

    fun setItemsVisibleCount(count: Int) = wheels.forEach { it.setItemsVisibleCount(count) }

    fun setCenterLabel(center: Boolean) = wheels.forEach { it.isCenterLabel(center) }

    fun setDividerType(dividerType: WheelView.DividerType) = wheels.forEach { it.setDividerType(dividerType) }

    fun setLineSpacingMultiplier(multiplier: Float) = wheels.forEach { it.setLineSpacingMultiplier(multiplier) }

    fun setAlphaGradient(gradient: Boolean) = wheels.forEach { it.setAlphaGradient(gradient) }

    fun setCyclic(cyclic: Boolean) = wheels.forEach { it.setCyclic(cyclic) }

    fun setHighlightTextColor(color: Int) = wheels.forEach { it.setTextColorCenter(color) }

    fun setLabels(year: String?, month: String?, day: String?, hour: String?, min: String?, sec: String?) {
        // A null label falls back to its Chinese default.
        val labels = arrayOf(year ?: "年", month ?: "月", day ?: "日", hour ?: "时", min ?: "分", sec ?: "秒")
        wheels.forEachIndexed { index, wheel -> wheel.setLabel(labels[index]) }
    }

    /** 范围的两端都含在内；为 null 的一端不限（1900 年起、2100 年止） */
    fun setDateRange(startDate: Calendar?, endDate: Calendar?) {
        startYear = startDate?.get(Calendar.YEAR) ?: DEFAULT_START_YEAR
        startMonth = startDate?.let { it.get(Calendar.MONTH) + 1 } ?: 1
        startDay = startDate?.get(Calendar.DAY_OF_MONTH) ?: 1
        endYear = endDate?.get(Calendar.YEAR) ?: DEFAULT_END_YEAR
        endMonth = endDate?.let { it.get(Calendar.MONTH) + 1 } ?: 12
        endDay = endDate?.get(Calendar.DAY_OF_MONTH) ?: 31
    }

    /** month 从 0 起，与 Calendar 相同 */
    fun setTime(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) {
        // Order matters: updateMonths reads the year already selected, and updateDays reads the
        // selected year and month.
        fill(0, startYear, endYear, year)
        updateMonths(month + 1)
        updateDays(day)
        fill(3, 0, 23, hour)
        fill(4, 0, 59, minute)
        fill(5, 0, 59, second)
    }

    /** "yyyy-MM-dd HH:mm:ss"，与 util.DateUtils.dateFormat 相同 */
    fun getTimeText(): String {
        // A wheel not yet filled reads as 0, so before setTime the text is 0000-00-00 00:00:00.
        val v = (0..5).map { index -> values[index].getOrElse(wheels[index].currentItem) { 0 } }
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5])
    }

    private fun onWheelSelected(index: Int) {
        // A year change refills the months, keeping the chosen month if it is still allowed, and
        // then the days; a month change only refills the days.
        if (index == 0) updateMonths(selected(1))
        if (index <= 1) updateDays(selected(2))
        onTimeChanged?.invoke()
    }

    private fun selected(index: Int): Int = values[index].getOrElse(wheels[index].currentItem) { 0 }

    private fun updateMonths(wanted: Int) {
        val year = selected(0)
        val first = if (year == startYear) startMonth else 1
        val last = if (year == endYear) endMonth else 12
        fill(1, first, last, wanted)
    }

    private fun updateDays(wanted: Int) {
        val year = selected(0)
        val month = selected(1)
        // clear() drops the current time, so only the year and month - 1 (Calendar months start at
        // 0) set the date; for year 2024 and month 2 this gives 29 days.
        val calendar = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        var last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        var first = 1
        // Example: with a range starting 2020-03-15, year 2020 and month 3 show days 15 up to 31.
        if (year == startYear && month == startMonth) first = startDay
        if (year == endYear && month == endMonth) last = minOf(last, endDay)
        fill(2, first, last, wanted)
    }

    /** 滚轮 index 的数值为 first..last，选中最接近 wanted 的一项 */
    private fun fill(index: Int, first: Int, last: Int, wanted: Int) {
        val range = (first..last).toList()
        values[index] = range
        wheels[index].setItems(range.map { it.toString() })
        // Example: with first 3, last 12 and wanted 1, the value clamps to 3 and index 0 is
        // selected; if first exceeds last, as when the start date lies after the end, coerceIn
        // throws IllegalArgumentException.
        wheels[index].currentItem = wanted.coerceIn(first, last) - first
    }

    companion object {
        private const val DEFAULT_START_YEAR = 1900
        private const val DEFAULT_END_YEAR = 2100
    }
}
