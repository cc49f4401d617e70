/*
 * Holds ids and hands them out one page at a time through a cursor; add appends to the list, while
 * replace swaps the list and can keep the cursor.
 */
package app.paging

/**
 * 缓存服务端返回的剩余 id 列表，每次取出一页 pageSize 个
 */
class IdCache<E>(private val pageSize: Int) {
    private val ids = ArrayList<E>()
    private var cursor = 0

    fun add(list: List<E>) {
        ids.addAll(list)
    }

    fun replace(list: List<E>, keepCursor: Boolean) {
        ids.clear()
        ids.addAll(list)
        if (!keepCursor) cursor = 0
    }

    /**
     * 取出下一页的 id，取完后返回空列表
     */
    fun currentList(): List<E>? {
        val end = minOf(cursor + pageSize, ids.size)
        val list = if (cursor < end) ArrayList(ids.subList(cursor, end)) else emptyList()
        // maxOf stops the cursor moving back after a shrinking replace; e.g. cursor 30 with 10 ids
        // gives end 10, so the cursor stays 30.
        cursor = maxOf(cursor, end)
        return list
    }

    fun hasMoreIds(): Boolean = cursor < ids.size

    fun clear() {
        ids.clear()
        cursor = 0
    }
}
