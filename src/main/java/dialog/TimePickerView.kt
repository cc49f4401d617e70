/*
 * Wheel-based picker that gives BasePickerView six wheels found under the given root view and
 * shares one DateFormat taken from DateUtils. getWheelView maps index 0 to the year wheel through
 * index 5 to the second wheel, matching the order of the type flags. Any index other than 0 to 4
 * returns the second wheel. TimePickerDialog parses the wheel text with this format.
 */
package dialog

import android.view.View
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.lib.datepicker.wheelview.view.WheelView
import util.DateUtils
import java.text.DateFormat

class TimePickerView(
    rootView: View,
    type: BooleanArray,
    gravity: Int,
    textSizeSp: Int
) : BasePickerView(rootView.context, type, gravity, textSizeSp) {
    private val yearView: WheelView = rootView.findViewById(R.id.year)
    private val monthView: WheelView = rootView.findViewById(R.id.month)
    private val dayView: WheelView = rootView.findViewById(R.id.day)
    private val hourView: WheelView = rootView.findViewById(R.id.hour)
    private val minuteView: WheelView = rootView.findViewById(R.id.min)
    private val secondView: WheelView = rootView.findViewById(R.id.second)

    override fun getWheelView(index: Int): WheelView = when (index) {
        0 -> yearView
        1 -> monthView
        2 -> dayView
        3 -> hourView
        4 -> minuteView
        else -> secondView
    }

    companion object {
        private val dateFormat: DateFormat = DateUtils.dateFormat

        fun getDateFormat(): DateFormat = dateFormat
    }
}
