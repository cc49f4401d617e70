package util

/**
 * Number parsing with a fallback for null or malformed text.
 */
object IntParser {
    @JvmStatic
    fun parse(value: String?, defaultValue: Int): Int = value?.trim()?.toIntOrNull() ?: defaultValue

    @JvmStatic
    fun parseInt(value: String?, defaultValue: Int): Int = parse(value, defaultValue)

    @JvmStatic
    fun parseLong(value: String?, defaultValue: Long): Long = value?.trim()?.toLongOrNull() ?: defaultValue
}
