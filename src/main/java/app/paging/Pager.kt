/*
 * Page-number pager that starts at 1 and advances once per successful load.
 */
package app.paging

/**
 * 按页码分页，加载成功后页码加一
 */
class Pager(val pageSize: Int) : RefreshListener {
    var page = 1
        private set

    fun reset() {
        page = 1
    }

    override fun onListUpdated(isSuccess: Boolean): Boolean {
        if (isSuccess) page++
        return true
    }
}
