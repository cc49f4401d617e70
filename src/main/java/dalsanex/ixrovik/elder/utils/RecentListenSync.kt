package dalsanex.ixrovik.elder.utils

import app.elder.account2.RemoteApi
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import chapter.MessageEvent
import org.greenrobot.eventbus.EventBus
import io.reactivex.ObservableEmitter as Emitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

/**
 * 最近收听同步管理器
 */
object RecentListenSync {

    /**
     * 带 referId 的同步：先推送本地移除/修改记录到服务端，再拉取服务端数据合并到本地
     */
    fun syncRecentByReferId(referId: String) {
        // Runs on the IO scheduler, and the caller returns at once.
        Observable.create<Any> {
            syncInBackground(referId, it)
        }.subscribeOn(Schedulers.io())
            .doOnNext { notifySyncDone(it) }
            .subscribe()
    }

    fun syncRecent() {
        // An empty referId asks the server for an unreferenced fetch.
        syncRecentByReferId("")
    }

    /**
     * 后台同步逻辑：推送本地更新 → 拉取服务端最新数据 → 合并到本地 DB
     */
    private fun syncInBackground(referId: String, emitter: Emitter<Any>) {
        // Pushing first means local removals and edits reach the server before its list is pulled
        // and merged back.
        pushLocalUpdates()

        applyRecentResult(referId)
        emitter.onNext(referId)
        emitter.onComplete()
    }

    /**
     * 推送本地未处理的更新
     */
    private fun pushLocalUpdates() {
        val updateList = AppDataBaseManager.getDatabase().syncRecentListenDao().findSyncable()

        if (updateList.isNullOrEmpty()) {
            return
        }

       val result = RemoteApi.uploadRecentListens(updateList) ?: return
        // A non-zero status leaves every row unchanged for the next push.
        if (result.status != 0) return
        updateList.forEach { item ->
            when (item.updateType) {
                // After a successful upload, type 0 rows become type 1 and type 2 rows are deleted
                // locally. Other types stay as they are.
                0 -> {
                    item.updateType = 1
                    AppDataBaseManager.getDatabase().syncRecentListenDao().update(item)
                }

                2 -> {
                    AppDataBaseManager.getDatabase().syncRecentListenDao().delete(item)
                }

                else -> {}
            }
        }

    }

    /**
     * 拉取服务端最近收听
     */
    private fun applyRecentResult(referId: String?) {
        // The new referId is saved before any merge, so the next fetch uses it.
        val result = RemoteApi.fetchSyncRecentResult(referId!!)

        if (result != null) {
            val referIdNew = result.referId
            UserPrefs.saveRecentListenReferId(referIdNew)
        } else {
           return
        }

        if (UserPrefs.isLoggedIn()) {
            val serverTime = result.serverTime
            val clientTime = System.currentTimeMillis()
            val sync = result.list
            // Within 300,000 ms (5 minutes) of server time the lists are merged; beyond that the
            // server list is applied via mergeServerList.
            if (Math.abs(serverTime - clientTime) <= 300000L) {
                RecentListenSync2.mergeRecentListens(sync)

            } else {
                RecentListenSync2.mergeServerList(sync)
            }
        } else {
            // 未登录且本地没有未登录时新增的记录，则写入服务端返回的记录
            val unLoginList = AppDataBaseManager.getDatabase()
                .syncRecentListenDao().findByUpdateType(2)
            // Logged out, server records are written only when no local state-2 rows exist.
            // Server-deleted entries are skipped, and the rest are upserted with 1.
            if (unLoginList.isNullOrEmpty()) {
                result.list.forEach {
                    if (!it.isServerDel) {
                        RecentListenSync2.upsertListen(
                            it,
                            1
                        )
                    }
                }
            }
        }
    }

    private fun notifySyncDone(any: Any?) {
        val event = MessageEvent()
        EventBus.getDefault().post(event)
    }

    /**
     * Emits the whole local table after the push and the pull, then posts a MessageEvent.
     */
    fun fetchRecentListObservable(referId: String?): Observable<List<SyncRecentListen>> {
        return Observable.create<List<SyncRecentListen>> {
            fetchRecentListens(referId, it)
        }.doOnNext {
            notifyListUpdated(it)
        }.subscribeOn(Schedulers.io())
    }
    private fun fetchRecentListens(referId: String?,e: Emitter<List<SyncRecentListen>> ) {
        // 先推送未处理的删除/修改记录
        pushLocalUpdates()

        applyRecentResult(referId)

        val list = AppDataBaseManager.getDatabase().syncRecentListenDao().findVisible()
        e.onNext(list)
        e.onComplete()
    }

    private fun notifyListUpdated(it: List<SyncRecentListen>) {
        val event = MessageEvent()
        EventBus.getDefault().post(event)
    }

    /**
     * 是否有待同步的本地更改
     */
    fun hasPendingUpdates(): Boolean {
            // True once any row has updateState 1; an empty table returns false.
            val list = AppDataBaseManager.getDatabase().syncRecentListenDao().findVisible()
            if (list.isEmpty()) {
                return false
            }
            for (item in list) {
                if (item.updateState == 1) {
                    return true
                }
            }

        return false
    }
}
