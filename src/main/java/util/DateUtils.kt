/*
 * Shares one formatter for picker text and builds a new formatter for each parse call. Both use
 * Locale.CHINA, so results don't follow the device locale.
 */
package util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** 时间选择器文字的格式 */
    val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    @JvmStatic
    fun parse(text: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!
}
