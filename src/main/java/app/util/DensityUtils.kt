/*
 * Converts between dp and pixels with the display density, adding 0.5 before truncating.
 */
package app.util

import android.content.Context

object DensityUtils {
    /**
     * e.g. 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, so 14 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dpToPx(context, dp)

    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
