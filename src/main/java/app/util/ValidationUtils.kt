/*
 * Checks text input against fixed formats: dotted IPv4 addresses, nicknames and mobile numbers.
 * Each check returns false for empty input before matching. matches() is used, so the whole string
 * must fit the pattern.
 */
package app.util

import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.regex.Pattern

object ValidationUtils {

    @JvmStatic
    fun isIpAddress(str: String?): Boolean {
        return if (str == null || str.isEmpty()) {
            false
        } else {
            val regex = "((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)"
            val p = Pattern.compile(regex)
            p.matcher(str).matches()
        }
    }

    fun isValidNickname(nickName: String): Boolean {
        if (TextUtils.isEmpty(nickName)) return false
        // 中英文混合计算
        val gbk = "GBK"
        var length = 0
        try {
            // Length is counted in GBK bytes, so a CJK character counts 2 and a Latin letter 1.
            // Two CJK characters give 4 and just pass the lower bound.
            length = nickName.toByteArray(Charset.forName(gbk)).size
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // The allowed byte length is 4 to 20. For example, ten CJK characters give 20 and pass,
        // while eleven give 22 and fail.
        if (length < 4 || length >= 21)
            return false
        else {
            // 长度20
            val pattern = Pattern.compile("[\u4e00-\u9fa5a-zA-Z0-9_-]{1,20}")
            return pattern.matcher(nickName).matches()
        }
    }

    fun isValidPhone(phoneNum: String): Boolean {
        if (TextUtils.isEmpty(phoneNum)) return false

        // 以1开头、第二位为3-9的11位手机号
        val regex = "^[1][3-9]\\d{9}\$"

        return Pattern.compile(regex).matcher(phoneNum).matches()

    }
}
