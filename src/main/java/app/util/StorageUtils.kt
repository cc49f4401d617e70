package app.util

import android.os.Environment
import java.io.File

/**
 * Free space on the data volume, where downloads are stored.
 */
object StorageUtils {
    /** Below this many free bytes a download is refused. */
    private const val MIN_FREE_BYTES = 100L * 1024 * 1024

    @JvmStatic
    fun getDataDirectory(): File = Environment.getDataDirectory()

    @JvmStatic
    fun hasEnoughFreeSpace(): Boolean = ImageUtils.getFreeSpace(getDataDirectory()) > MIN_FREE_BYTES
}
