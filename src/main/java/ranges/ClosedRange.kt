/*
 * Declares a generic inclusive range with default membership and emptiness checks built on
 * compareTo.
 */
package ranges

interface ClosedRange<T : Comparable<T>> {
    // 范围开始值
    val start: T

    // 范围结束值
    val endInclusive: T

    // 判断一个值是否在范围内
    fun contains(value: T): Boolean {
        return value >= start && value <= endInclusive
    }

    // 判断范围是否为空
    fun isEmpty(): Boolean {
        return start > endInclusive
    }
}
