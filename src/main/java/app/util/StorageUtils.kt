package app.util

import base.AppContext
import java.io.File

/**
 * Free space on the data volume, where downloads are stored.
 */
object StorageUtils {
    /** Below this many free bytes a download is refused. */
    private const val MIN_FREE_BYTES = 100L * 1024 * 1024

    /** The app's own folder on the data volume (it always exists, unlike a fixed system path). */
    @JvmStatic
    fun getDataDirectory(): File = AppContext.getContext().filesDir

    @JvmStatic
    fun hasEnoughFreeSpace(): Boolean = ImageUtils.getFreeSpace(getDataDirectory()) > MIN_FREE_BYTES
}
