/*
 * Builds a slash-separated user-agent string from OS release, manufacturer, model, channel, a
 * fixed number and device type. Every segment passes through cleanValue, which strips slashes so
 * no value can add extra separators. Release, manufacturer and model are replaced by "unknown"
 * when containsControlChars finds a bad character.
 */
package app.util

import android.content.Context
import android.os.Build
import common.DeviceInfo2

object UserAgentUtils {
    private fun containsControlChars(str: String?): Boolean {
        if (str == null) {
            return false
        }
        val len: Int = str.length
        for (i in 0 until len) {
            val c: Char = str[i]
            // Codes 0–31 and 127 upward both count, so any non-ASCII character, such as an
            // accented letter in a model name, turns that value into "unknown".
            if (c.code > 31) {
                if (c.code >= 127) {
                    return true
                }
            } else {
                return true
            }
        }
        return false
    }

    private fun removeSlashes(str: String): String {
        return str.replace("/".toRegex(), "")
    }

    private fun cleanValue(value: String?): String {
        // Null becomes an empty string, leaving an empty segment between two slashes.
        return removeSlashes(value ?: "")
    }

    fun getUserAgent(context: Context): String {
        val platform = cleanValue("Android")
        val release = cleanValue(Build.VERSION.RELEASE)
        val manufacturer = cleanValue(Build.MANUFACTURER)
        val model = cleanValue(Build.MODEL)
        // Platform and release are joined without a slash, so release "13" gives a string starting
        // "Android13/".
        val production =
            platform + (if (containsControlChars(release)) "unknown" else release) + "/" + cleanValue(
                "yyting_elder"
            ) + "/" + (if (containsControlChars(manufacturer)) "unknown" else manufacturer) + "/" + (if (containsControlChars(
                    model
                )
            ) "unknown" else model) + "/" + cleanValue(
                ChannelUtils.getChannel(context, "da_official")
            ) + "/" + cleanValue(261.toString()) + "/" + cleanValue(DeviceInfo2.getDeviceType(context))
        return production
    }
}
