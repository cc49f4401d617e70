package ranges

class IntRange(start: Int, endInclusive : Int) : IntProgression(start,endInclusive,1),ClosedRange<Int> {

    companion object {
        /**
         * An empty range of values of type Int.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    /**
     * All empty ranges are equal whatever their bounds: 1..0 equals 5..2.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    override val endInclusive: Int
        get() {
            return last
        }

    override val start: Int
        get() {
            return first
        }

    override fun hashCode(): Int {
        // Every empty range hashes to -1 to stay consistent with equals; 2..5 hashes to 31*2+5 =
        // 67.
        return if (isEmpty()) -1 else 31 * first + last
    }

    /**
     * Checks if the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    override fun isEmpty(): Boolean = first > last

    override fun toString(): String {
        return "$first..$last"
    }
}
