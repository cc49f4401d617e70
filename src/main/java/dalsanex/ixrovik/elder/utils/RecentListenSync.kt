/*
 * Keeps the local recent-listen table in step with the server in two phases on the RxJava io
 * scheduler. First, pushLocalUpdates uploads the rows from findSyncable and settles them by
 * updateType. Then applyRecentResult fetches the server list, saves the returned referId and
 * merges the list into the table. syncRecentByReferId and fetchRecentListObservable both follow
 * this order and post a MessageEvent through EventBus when done, and the latter also emits the
 * visible rows. Each row's updateType is the shared state: a successful push turns 0 into 1 and
 * deletes rows with 2, server rows are stored as 1, and trimming turns 1 into 2.
 */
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
        // The emitter is handed on so that syncInBackground signals completion; doOnNext then
        // posts the event on the same io thread.
        Observable.create<Any> {
            syncInBackground(referId, it)
        }.subscribeOn(Schedulers.io())
            .doOnNext { notifySyncDone(it) }
            .subscribe()
    }

    fun syncRecent() {
        // An empty referId is passed through unchanged to the fetch.
        syncRecentByReferId("")
    }

    /**
     * 后台同步逻辑：推送本地更新 → 拉取服务端最新数据 → 合并到本地 DB
     */
    private fun syncInBackground(referId: String, emitter: Emitter<Any>) {
        // Pushing first means rows settled by the upload already carry updateType 1, or are
        // deleted, before any server rows are merged over them.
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

       // A null result or a non-zero status leaves every row as it was, so the same rows are
       // offered again on the next sync.
       val result = RemoteApi.uploadRecentListens(updateList) ?: return
        if (result.status != 0) return
        // Rows with updateType 0 are marked 1 and rows with 2 are deleted; any other type is left
        // unchanged.
        updateList.forEach { item ->
            when (item.updateType) {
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
        // A null result returns before any local change, leaving the saved referId as it was.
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
            // 300000 ms is five minutes. Within that clock difference the date-based merge is
            // used; otherwise mergeServerList keeps whichever side has the later list and play
            // position.
            if (Math.abs(serverTime - clientTime) <= 300000L) {
                mergeRecentListens(sync)

            } else {
                mergeServerList(sync)
            }
        } else {
            // 未登录且本地没有未登录时新增的记录，则写入服务端返回的记录
            val unLoginList = AppDataBaseManager.getDatabase()
                .syncRecentListenDao().findByUpdateType(2)
            if (unLoginList.isNullOrEmpty()) {
                // Entries marked deleted on the server are skipped, and the rest are stored with
                // updateType 1.
                result.list.forEach {
                    if (!it.isServerDel) {
                        upsertListen(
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
     * Unlike syncRecentByReferId, this returns the observable without subscribing, so nothing runs
     * until the caller subscribes.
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

        // The visible rows are read after the merge, so the emitted list includes rows just
        // written from the server.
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
            // Returns true as soon as any visible row has updateState 1; an empty table gives
            // false.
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

    fun markUpdateType(bookId: Long, entityType: Int, updateType: Int) {
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        // Does nothing when no row matches the book and entity type.
        val local = dao.findByEntityAndType(bookId, entityType) ?: return
        local.updateType = updateType
        dao.update(local)
    }

    /**
     * Returns true when a new row was inserted. On update the local id, source, nick, addSum and
     * playCountTime are copied onto the incoming row, so these values survive the overwrite.
     */
    fun upsertListen(syncRecentListen: SyncRecentListen, updateType: Int): Boolean {
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        var isInsert = false
        val local = dao.findByEntityAndType(
            syncRecentListen.bookId,
            syncRecentListen.entityType
        )
        if (local != null) {
            syncRecentListen.id = local.id
            syncRecentListen.source = local.source
            syncRecentListen.userNick = local.userNick
            syncRecentListen.addSum = local.addSum
            syncRecentListen.playCountTime = local.playCountTime
            syncRecentListen.updateType = updateType
            dao.update(syncRecentListen)
        } else {
            isInsert = true
            // Trimming runs before each insert, so at most one old row is marked or deleted per
            // new row.
            trimRecentListens()
            syncRecentListen.updateType = updateType
            dao.insert(syncRecentListen)
        }
        return isInsert
    }

    private fun getDao() = AppDataBaseManager.getDatabase().syncRecentListenDao()

    fun mergeServerList(list: List<SyncRecentListen>) {
        list.forEach {
            val local = getDao().findByEntity(it.entityType, it.bookId)

            if (local != null) {
                // 先更新统计
                mergeSum(it, local)

                // 再更新列表
                val serverUpdateDate =
                    TimeFormatUtil.parseDate(it.date, "yyyy-MM-dd HH:mm:ss")
                val localUpdateDate =
                    TimeFormatUtil.parseDate(local.date, "yyyy-MM-dd HH:mm:ss")
                // A server deletion wins only when its date is later than the local one; a null or
                // unparsable date parses as 0.
                if (it.isServerDel && serverUpdateDate > localUpdateDate) {
                    getDao().delete(it)
                    return@forEach
                }
                // The local row is kept when its listpos is higher, or when listpos is equal and
                // the local playpos is -1 or higher. For example, local 3/100 against server 3/80
                // stays local.
                val isLocalOrderLast =
                    local.listpos > it.listpos || local.listpos == it.listpos && (local.playpos == -1 || local.playpos > it.playpos)
                if (isLocalOrderLast) {
                    // 本地的播放位置最后，保留本地
                    return@forEach
                }
                overwriteLocal(it, local, updateType = 1)
            } else {
                if (!it.isServerDel) {
                    upsertListen(it, 1)
                }
            }
        }
    }

    fun mergeRecentListens(recentListens: List<SyncRecentListen>) {

        recentListens.forEach {
            val serverUpdateDate =
                TimeFormatUtil.parseDate(it.date, "yyyy-MM-dd HH:mm:ss")
            val local = getDao().findByEntity(it.entityType, it.bookId)
            if (local != null) {
                // 先更新统计
                mergeSum(it, local)

                // 再更新列表
                val localUpdateDate =
                    TimeFormatUtil.parseDate(local.date, "yyyy-MM-dd HH:mm:ss")
                // When the server date is equal or older, the local row keeps its list data and
                // only the counts merged above change.
                if (serverUpdateDate <= localUpdateDate) {
                    return@forEach
                }

                if (it.isServerDel) {
                    // 服务器已已删
                    getDao().delete(it)
                } else {
                    // 保存到本地
                    overwriteLocal(it, local, updateType = 1)
                }
            } else {
                if (!it.isServerDel) {
                    upsertListen(it, 1)
                }
            }
        }
    }

    /**
     * 用服务器记录覆盖本地记录的播放进度、播放位置等信息并保存
     */
    fun overwriteLocal(
        serverRecentListen: SyncRecentListen,
        localRecentListen: SyncRecentListen,
        updateType: Int
    ) {
        // Fields not assigned here, such as id, sum and addSum, keep their local values.
        localRecentListen.run {
            listpos = serverRecentListen.listpos
            pagenum = serverRecentListen.pagenum
            playpos = serverRecentListen.playpos
            date = serverRecentListen.date
            playCountTime = serverRecentListen.playCountTime
            cover = serverRecentListen.cover
            name = serverRecentListen.name
            tags = serverRecentListen.tags
            userNick = serverRecentListen.userNick
            updateState = serverRecentListen.updateState
            sonId = serverRecentListen.sonId
            source = serverRecentListen.source
            this.updateType = updateType
            AppDataBaseManager.getDatabase().syncRecentListenDao().update(this)
        }
    }

    /**
     * 合并新增数量
     */
    fun mergeSum(serverRecentListen: SyncRecentListen, localRecentListen: SyncRecentListen) {
        val updateState = serverRecentListen.updateState;
        // Example: server sum 12, local sum 10 and local addSum 3 give addSum 5. A drop in sum
        // counts only when updateState is 1; server 8 against local 10 then lowers addSum by 2.
        val addSum: Int = serverRecentListen.sum - localRecentListen.sum
        val local: Int = localRecentListen.addSum
        if (updateState == 1 || addSum > 0) {
            localRecentListen.addSum = local + addSum
        } else {
            localRecentListen.addSum = local
        }

        // sum always takes the server value, so the next merge measures growth from it; an update
        // that throws is printed and swallowed.
        localRecentListen.sum = serverRecentListen.sum
        try {
            getDao().update(localRecentListen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新计次播放的时长
     */
    fun updatePlayCountTime(bookId: Long, entityType: Int, playCountTime: Long) {
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        // No matching row means nothing is written.
        dao.findByEntityAndType(bookId, entityType)?.run {
            this.playCountTime = playCountTime
            dao.update(this)
        }
    }

    private fun trimRecentListens() {
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        val updatedBefore = dao.findUpdatedBefore(1)
        if (updatedBefore.isNullOrEmpty()) {
            return
        }
        // 超过 500 条时处理第一条记录
        if (updatedBefore.size > 500) {
            // At most one row is trimmed per call, however far the list exceeds 500. A row with
            // updateType 1 becomes 2, so the next successful push deletes it; any other row is
            // deleted at once.
            val remove = updatedBefore[0]
            if (remove.updateType == 1) {
                remove.updateType = 2
                dao.update(remove)
            } else {
                dao.delete(remove)
            }
        }
    }
}
