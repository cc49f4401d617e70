package logging

import android.util.Log

/**
 * Log lines of the jump, start-up and app-download paths, under one tag.
 */
object JumpLogger {
    private const val TAG = "JumpLogger"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun logWarn(msg: String) {
        Log.w(TAG, msg)
    }

    fun logError(msg: String, e: Throwable? = null) {
        Log.e(TAG, msg, e)
    }
}
