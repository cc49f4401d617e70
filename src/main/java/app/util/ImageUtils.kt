package app.util

import java.io.File

/**
 * Small helpers the app keeps under this name.
 */
object ImageUtils {
    /** The number of the period (of periodMs) that now falls in; equal within one period. */
    @JvmStatic
    fun getTimeVersion(periodMs: Long): Long = System.currentTimeMillis() / periodMs

    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun deleteFile(file: File?) {
        file?.deleteRecursively()
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
