/*
 * Gives the cache directory as a path ending in a slash, and creates that directory when it is
 * missing.
 */
package util

import base.AppContext
import java.io.File

object FileUtils {
    /** 头像等临时文件的目录，以 "/" 结尾 */
    @JvmStatic
    fun dirPath(): String = AppContext.getContext().cacheDir.path + "/"

    /** 确保目录存在 */
    @JvmStatic
    fun prepare() {
        File(dirPath()).mkdirs()
    }
}
