/*
 * Adds and removes favorites through RemoteApi.toggleCollect and keeps a local table of them in
 * the app database. Method 0 asks the server to add and 1 to cancel. Both success paths post a
 * CollectChangedEvent and report to a CollectListener. The local table changes only through
 * saveCollectList, which syncCollectsFromServer feeds, so isCollected and toggleCollectRequest
 * read whatever was last synced.
 */
package dalsanex.ixrovik.elder.utils

import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.CollectInfoTable
import dalsanex.ixrovik.elder.model.DataResult
import dalsanex.ixrovik.elder.server.CustomThrowable
import app.elder.account2.RemoteApi
import unnamed.getCollectList
import chapter.CollectChangedEvent
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

object CollectManager {

    /**
     * On failure the message is picked in this order: no network gives the tips_net_error string,
     * a CustomThrowable gives its own msg, and anything else gives a fixed failure text.
     */
    fun addCollect(resType: Int, resId: Long, callback: CollectListener) {
        RemoteApi.toggleCollect(resId, resType, 0)
            .subscribe({
                EventBus.getDefault().post(CollectChangedEvent())
                callback.onAddCollect(true, "已收藏")
            }) {
                callback.onAddCollect(false, if (!NetworkUtils.isNetworkConnected(MainApplication.getApplication())) {
                    MainApplication.getApplication().getString(R.string.tips_net_error)
                } else if (it is CustomThrowable) {
                    it.msg!!
                } else {
                    "收藏失败"
                })
            }
    }

    /**
     * Same flow as addCollect, with method 1 and the cancel texts; the local table is left as it
     * is.
     */
    fun cancelCollect(resType: Int, resId: Long, callback: CollectListener) {
        RemoteApi.toggleCollect(resId, resType, 1)
            .subscribe ({
                EventBus.getDefault().post(CollectChangedEvent())
                callback.onCancelCollect(true, "已取消收藏")
            }) {
                callback.onCancelCollect(false, if (!NetworkUtils.isNetworkConnected(MainApplication.getApplication())) {
                    MainApplication.getApplication().getString(R.string.tips_net_error)
                } else if (it is CustomThrowable) {
                    it.msg!!
                } else {
                    "取消收藏失败"
                })
            }
    }

    /**
     * Replaces the whole table, so an empty list leaves it empty.
     */
    fun saveCollectList(collects: List<CollectInfoTable>) {
        AppDataBaseManager.getDatabase().collectDao().also {
            it.deleteAll()
            it.insertAll(collects)
        }
    }

    fun isCollected(resType: Int, resId: Long): Boolean {
        return AppDataBaseManager.getDatabase().collectDao().findCollect(resType, resId) != null
    }

    fun syncCollectsFromServer() {
        RemoteApi.getCollectList()
            .map { t -> t.map { it.toCollectInfoTable() } }
            .subscribe {
                saveCollectList(it)
            }
    }

    /**
     * Chooses the direction from the local table: a stored row gives 1 (cancel) and no row gives 0
     * (add), so a table that is out of date sends the opposite request.
     */
    fun toggleCollectRequest(resType: Int, resId: Long): Observable<DataResult<*>> {
        val method = if (isCollected(resType, resId)) {
            1
        } else {
            0
        }
        return RemoteApi.toggleCollect(resId, resType, method)
    }

    interface CollectListener {
        fun onAddCollect(isOk: Boolean, message: String)
        fun onCancelCollect(isOk: Boolean, message: String)
    }
}
