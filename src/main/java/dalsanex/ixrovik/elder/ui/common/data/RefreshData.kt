/*
 * Holds one loaded page with its paging flags and error; totalData defaults to that page.
 */
package dalsanex.ixrovik.elder.ui.common.data

data class RefreshData<T>(
    val data: T?,
    val isPull: Boolean = false,
    val isLoadMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: Throwable? = null,
    val totalData: T? = data
)
