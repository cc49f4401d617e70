/*
 * Gives the app's download directory, preferring app-specific external storage.
 */
package util

import android.os.Environment
import base.AppContext
import java.io.File

object PathUtils {
    /** 应用的下载目录 */
    @JvmStatic
    fun getDownloadsPath(): String {
        val context = AppContext.getContext()
        // getExternalFilesDir returns null when external storage is unavailable; the fallback
        // under filesDir is not created here.
        return (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(context.filesDir, Environment.DIRECTORY_DOWNLOADS)).absolutePath
    }
}
