/*
 * Returns the first entry of getExternalFilesDirs, or the internal filesDir when that array is
 * null, empty or starts with null.
 */
package app.util

import android.content.Context
import java.io.File

fun getStorageDir(context: Context, type: String? = null): File {
    val path = context.getExternalFilesDirs(null)
    return if (path != null && path.isNotEmpty() && path[0] != null) {
        //华为设备有的系统path[0]都能为空
        path[0]
    } else {
        context.filesDir
    }
}
