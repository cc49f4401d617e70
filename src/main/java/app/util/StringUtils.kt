package app.util

/**
 * Null-safe checks on text.
 */
object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isNotBlank(text: CharSequence?): Boolean = !text.isNullOrBlank()

    /** Not null, not blank and not the text "null". */
    @JvmStatic
    fun isNotNilOrBlank(text: CharSequence?): Boolean = !text.isNullOrBlank() && text.toString().trim() != "null"

    @JvmStatic
    fun isNotNullOrEmpty2(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = isNotNilOrBlank(text)
}
