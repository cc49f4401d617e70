package app.util

/**
 * 字符串判空工具
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()

    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !isEmpty(str)

    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean = str == null || str.isBlank()

    @JvmStatic
    fun isNotBlank(str: CharSequence?): Boolean = !isBlank(str)

    @JvmStatic
    fun isNotNilOrBlank(str: String?): Boolean = !isBlank(str)

    @JvmStatic
    fun isNotNullOrEmpty2(str: String?): Boolean = !isEmpty(str)

    @JvmStatic
    fun isValid(str: String?): Boolean = !isBlank(str)
}
