/*
 * Holds the horizontal gap and per-item spacing share computed for one span size.
 */
package spacing

internal data class SpaceData (
        val spaceHorizontal: Int,
        val itemMaxSpace: Float
)
