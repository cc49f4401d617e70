/*
 * Merges a page into the running list: a load-more appends to the previous non-empty total, and
 * anything else takes data, or last's total when data is null.
 */
@file:JvmName("RefreshDataKt")

package dalsanex.ixrovik.elder.ui.common.data

@Suppress("UNCHECKED_CAST")
inline fun <E, reified T : List<E>?> RefreshData<T>.obtainTotalData(last: RefreshData<T>?) = copy(
    totalData = when {
        isLoadMore && last != null && !last.totalData.isNullOrEmpty() -> {
            if (!data.isNullOrEmpty()) {
                // Lists that pass this check are appended in place, which also changes last's
                // totalData.
                if (last.totalData is MutableList<*>) {
                    (last.totalData as MutableList<E>).apply {
                        addAll(data)
                    }
                } else {
                    last.totalData.toMutableList().apply {
                        addAll(data)
                    }
                }
            } else {
                last.totalData
            }
        }
        else -> data ?: last?.totalData
    } as T
)
