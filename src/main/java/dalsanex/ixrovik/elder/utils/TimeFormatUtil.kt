/*
 * Date and duration formatting helpers built on SimpleDateFormat and DecimalFormat; parseDate
 * turns record dates into epoch milliseconds for the sync comparisons.
 */
package dalsanex.ixrovik.elder.utils

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object TimeFormatUtil {
    fun formatDate(millis: Long, dateFormat: String): String {
        // A new SimpleDateFormat is built on every call, using the default locale and time zone.
        val sdf = SimpleDateFormat(dateFormat)
        return sdf.format(Date(millis))
    }

    /**
     * Formats seconds as HH:mm:ss, so 3725 gives 01:02:05 and 59 gives 00:00:59. Hours are not
     * capped, so 360000 gives 100:00:00.
     */
    fun formatDuration(durationSecond: Long): String {
        var hour = 0L
        var minute = 0L
        var second: Long = 0L

        if (durationSecond >= 3600) {
            hour = durationSecond / (60 * 60)
            val mod = durationSecond % (60 * 60)
            if (mod != 0L) {
                if (mod >= 60) {
                    minute = mod / 60
                    second = mod % 60
                    if (second == 0L) {
                        second = 0
                    }
                } else {
                    second = mod
                }
            } else {
                minute = 0L
                second = minute
            }
        } else {
            hour = 0L
            minute = durationSecond / 60
            second = durationSecond % 60
            if (second == 0L) {
                second = 0
            }
        }
        return String.format("%02d", hour) + ":" + String.format(
            "%02d",
            minute
        ) + ":" + String.format("%02d", second)
    }


    /**
     * 格式化分钟为时：分
     */
    fun formatMinutes(minute: Int): String {
        val df = DecimalFormat("00")
        // Hours are not padded and minutes are, so 125 gives 2:05.
        return "${minute / 60}:${df.format((minute % 60).toLong())}"
    }

    /**
     * Returns 0 for a null date or an unparsable string, so such dates compare as older than any
     * date after 1970.
     */
    fun parseDate(date: String?, patternStr: String): Long {
        try {
            val pattern = SimpleDateFormat(patternStr)
            return pattern.parse(date ?: return 0).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }
}
