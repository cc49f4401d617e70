/*
 * Reads the screen's width and height in pixels from the context's display metrics, which follow
 * the current orientation.
 */
package util

import android.content.Context

object ScreenUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
