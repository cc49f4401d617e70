/*
 * Lets an IdsPageLoader decide hasMore from the returned data, ignoring both request flags.
 */
package app.listing

import app.paging.IdsPageLoader

class IdsHasMore(private val idsPagination: IdsPageLoader<*>) : HasMore {
    override fun hasMore(isPull: Boolean, isLoadMore: Boolean, data: List<*>): Boolean {
        return idsPagination.hasMore(data)
    }
}
