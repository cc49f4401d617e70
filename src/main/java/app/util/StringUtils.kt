/*
 * Null-safe text checks for Kotlin and Java callers. The Empty tests look only at length, while
 * the Blank tests also treat whitespace as nothing, so "  " is not empty but is blank.
 */
package app.util

/**
 * 字符串判空工具
 */
object StringUtils {
    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !str.isNullOrEmpty()

    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean = str.isNullOrBlank()

    @JvmStatic
    fun isNotBlank(str: CharSequence?): Boolean = !str.isNullOrBlank()

    @JvmStatic
    fun isNotNilOrBlank(str: CharSequence?): Boolean = !str.isNullOrBlank()

    @JvmStatic
    fun isNotNullOrEmpty2(str: CharSequence?): Boolean = !str.isNullOrEmpty()

    /**
     * 非空白且不是 "null"
     */
    @JvmStatic
    fun isValid(str: String?): Boolean = !str.isNullOrBlank() && str != "null"
}

/**
 * Extension form of isNotEmpty, callable on a nullable receiver.
 */
fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()
