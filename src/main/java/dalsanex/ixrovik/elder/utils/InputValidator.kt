/*
 * Validates user input and reports failures through toasts. The nickname and phone checks show a
 * resource message and return false when the value is empty or does not match. hasValidChar scans
 * a string for characters outside an allowed set.
 */
package dalsanex.ixrovik.elder.utils

import dalsanex.ixrovik.elder.R
import app.util.StringUtils
import app.util.ValidationUtils

object InputValidator {

    /**
     * 验证昵称
     */
    fun validateNickname(nickName: String?): Boolean {
        if (StringUtils.isEmpty(nickName)) {
            ToastUtils.showResToast(R.string.tips_account_nickname_empty)
            return false
        }

        if (ValidationUtils.isValidNickname(nickName!!)) {
            return true
        }

        ToastUtils.showResToast(R.string.tips_account_nickname_not_matcher)
        return false
    }

    /**
     * 验证手机号
     */
    fun validatePhone(phone: String?): Boolean {
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showErrorRes(R.string.tips_account_phone_empty)
            return false
        }

        if (ValidationUtils.isValidPhone(phone!!))
            return true

        ToastUtils.showErrorRes(R.string.tips_account_phone_not_matcher)
        return false
    }

    // 判断字符是否在允许的字符范围内
    private fun isValidChar(ch: Char): Boolean {
        // A character passes if it is NUL, tab, line feed or carriage return, or if it falls
        // within 0x20–0xD7FF or 0xE000–0xFFFD. For example, 0x1F and 0xFFFE both fail.
        return (ch.code == 0x0) || (ch.code == 0x9) || (ch.code == 0xA) || (ch.code == 0xD) || (0x20 <= ch.code && ch.code <= 0xD7FF) || (0xE000 <= ch.code && ch.code <= 0xFFFD) || (0x10000 <= ch.code && ch.code <= 0x10FFFF)
    }

    // 含有不允许的字符时返回 true
    fun hasValidChar(source: String) : Boolean{
        // The scan stops at the first disallowed character. An empty string returns false.
        for (ch in source){
            if (!isValidChar(ch)){
                return true
            }
        }
        return false
    }
}
