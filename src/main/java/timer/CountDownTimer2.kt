/*
 * Counts down on the main thread, reporting the time left through onTick and calling onFinish at
 * zero. start fixes an end time from millisInFuture and posts a runnable that reschedules itself.
 * setRemainingTime changes only the length used by the next start.
 */
package timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** A main-thread countdown like android.os.CountDownTimer whose total time can be changed between runs. */
abstract class CountDownTimer2(private var millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var stopTime = 0L
    private var cancelled = false

    private val tick = object : Runnable {
        override fun run() {
            if (cancelled) return
            val left = stopTime - SystemClock.elapsedRealtime()
            if (left <= 0) {
                onFinish()
            } else {
                onTick(left)
                // The wait is capped by the time left: with 2500 ms and a 1000 ms interval, ticks
                // report about 2500, 1500 and 500, then a 500 ms wait leads to onFinish.
                handler.postDelayed(this, minOf(left, countDownInterval))
            }
        }
    }

    fun setRemainingTime(millis: Long) {
        millisInFuture = millis
    }

    fun start(): CountDownTimer2 {
        // Clears any pending tick so a restart never leaves two loops running.
        cancel()
        cancelled = false
        if (millisInFuture <= 0) {
            onFinish()
            return this
        }
        stopTime = SystemClock.elapsedRealtime() + millisInFuture
        handler.post(tick)
        return this
    }

    fun cancel() {
        cancelled = true
        handler.removeCallbacks(tick)
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()
}
