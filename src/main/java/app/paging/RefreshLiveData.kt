/*
 * Passes refresh emissions through unchanged, reporting each one to onListUpdated as a success
 * only when non-null and error-free.
 */
package app.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import dalsanex.ixrovik.elder.ui.common.data.RefreshData

/**
 * 监听页面数据刷新结果
 */
fun <T> RefreshListener.mapRefreshLiveData(refreshData: LiveData<RefreshData<List<T>>?>): LiveData<RefreshData<List<T>>?> {
    return Transformations.map(refreshData) {
        onListUpdated(it != null && it.error == null)
        it
    }
}
