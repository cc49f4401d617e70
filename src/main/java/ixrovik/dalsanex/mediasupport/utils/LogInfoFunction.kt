/*
 * Wraps logInfo as a (tag, message) function object for code that takes a logging function.
 */
package ixrovik.dalsanex.mediasupport.utils

internal object LogInfoFunction : (String, String) -> Unit {

    override fun invoke(tag: String, msg: String) {
        logInfo(tag, msg)
    }
}
