/*
 * Contract for deciding, from a loaded page, whether paging can continue.
 */
package app.listing

/**
 * 判断分页是否还有更多数据
 */
interface HasMore {
    fun hasMore(isPull: Boolean, isLoadMore: Boolean, data: List<*>): Boolean
}
