/*
 * Reports more pages whenever a result holds at least minSize items.
 */
package app.listing

class SizeHasMore(private val minSize: Int) : HasMore {
    override fun hasMore(isPull: Boolean, isLoadMore: Boolean, data: List<*>): Boolean {
        return data.size >= minSize
    }
}
