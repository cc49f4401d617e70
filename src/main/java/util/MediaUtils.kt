/*
 * Decides whether a picked image is a GIF from the intent's data URI; with no URI the answer is
 * false.
 */
package util

import android.content.Context
import android.content.Intent

object MediaUtils {
    /** 选中的图片是否为 GIF（按内容类型，没有类型时按文件名） */
    @JvmStatic
    fun isGif(context: Context, data: Intent): Boolean {
        val uri = data.data ?: return false
        val type = context.contentResolver.getType(uri)
        // The name check ignores case: a URI ending in .GIF with no content type counts as a GIF.
        return if (type != null) type == "image/gif" else uri.toString().lowercase().endsWith(".gif")
    }
}
