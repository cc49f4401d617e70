package ixrovik.dalsanex.mediasupport.utils

import android.util.Log

/**
 * 检查日志级别并在满足条件时执行日志输出
 *
 * @param logFunction 日志记录函数，接受 tag 和 message 参数
 * @param tag 日志标签
 * @param message 日志消息
 * @param condition 日志级别检查条件
 */
private fun logIfEnabled(
    logFunction: (String, String) -> Unit,
    tag: String,
    message: String,
    condition: Boolean
) {
    // The message is dropped when condition is false.
    if (condition) {
        logFunction(tag, message)
    }
}

/**
 * This logs whenever called; only logDebugIf is gated by a condition.
 */
fun logDebug(tag: String, msg: String) {
    logd(tag, msg)
}

fun logError(tag: String, msg: String) {
    loge(tag, msg)
}

fun logInfo(tag: String, msg: String) {
    logi(tag, msg)
}

/**
 * Logs a message at the debug level.
 *
 * @param message The message to be logged.
 * @param tag The tag associated with the log message. Defaults to "K_LOG_TAG".
 * @param condition A boolean value indicating whether the log should be performed.
 *                  Defaults to false.
 */
fun logDebugIf(message: String, tag: String = "K_LOG_TAG", condition: Boolean = false) {
    // Since condition defaults to false, a call that leaves it out logs nothing.
    logIfEnabled(::logd, tag, message, condition)
}

private fun logd(tag: String, msg: String) {
    Log.d(tag, msg)
}

private fun loge(tag: String, msg: String) {
    Log.e(tag, msg)
}

private fun logi(tag: String, msg: String) {
    Log.i(tag, msg)
}
