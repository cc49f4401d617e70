package util

/**
 * Start-up hook of the splash's background init. The app-wide set-up runs in MainApplication, so
 * nothing is left to do here.
 */
object AppUtils {
    fun init() {
    }
}
