package app.util

import android.app.Activity
import android.view.WindowManager

object WindowFlagUtils {
    /**
     * Flyme's dark status-bar icons: its own flag on the window attributes, reached by reflection.
     * Throws where the platform has no such fields; the caller takes that as "not set".
     */
    @JvmStatic
    fun setStatusBarDarkIcon(activity: Activity, dark: Boolean) {
        val lp = activity.window.attributes
        val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
        darkFlag.isAccessible = true
        meizuFlags.isAccessible = true
        val bit = darkFlag.getInt(null)
        val value = meizuFlags.getInt(lp)
        meizuFlags.setInt(lp, if (dark) value or bit else value and bit.inv())
        activity.window.attributes = lp
    }
}
