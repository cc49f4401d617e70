package parser

/**
 * Number parsing that answers the given default instead of throwing.
 */
object IntParser {
    @JvmStatic
    fun parseInt(value: String?, defaultValue: Int): Int {
        return value?.trim()?.toIntOrNull() ?: defaultValue
    }

    @JvmStatic
    fun parseLong(value: String?, defaultValue: Long): Long {
        return value?.trim()?.toLongOrNull() ?: defaultValue
    }
}
