package dalsanex.ixrovik.elder.utils

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen

object RecentListenSync2 {
    fun markUpdateType(bookId: Long, entityType: Int, updateType: Int) {
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        val local = dao.findByEntityAndType(bookId, entityType) ?: return
        local.updateType = updateType
        dao.update(local)
    }

    /**
     * Returns true only when a new row was inserted; an existing row is updated in place.
     */
    fun upsertListen(syncRecentListen: SyncRecentListen, updateType: Int): Boolean {
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        var isInsert = false
        val local = dao.findByEntityAndType(
            syncRecentListen.bookId,
            syncRecentListen.entityType
        )
        // Reuse the local id so the update hits the same row, and carry over source, userNick,
        // addSum and playCountTime so the incoming record does not overwrite them.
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
            // Trim before inserting so the table size is checked before it grows by one.
            trimRecentListens()
            syncRecentListen.updateType = updateType
            dao.insert(syncRecentListen)
        }
        return isInsert
    }

    private fun getDao() = AppDataBaseManager.getDatabase().syncRecentListenDao()

    fun mergeServerList(list: List<SyncRecentListen>) {
        list.forEach {
            // findByEntity takes (entityType, bookId), the reverse of findByEntityAndType(bookId,
            // entityType).
            val local = getDao().findByEntity(it.entityType, it.bookId)

            if (local != null) {
                // 先更新统计
                mergeSum(it, local)

                // 再更新列表
                val serverUpdateDate =
                    TimeFormatUtil.parseDate(it.date, "yyyy-MM-dd HH:mm:ss")
                val localUpdateDate =
                    TimeFormatUtil.parseDate(local.date, "yyyy-MM-dd HH:mm:ss")
                // A server deletion wins only when its date is strictly later than the local date.
                if (it.isServerDel && serverUpdateDate > localUpdateDate) {
                    getDao().delete(it)
                    return@forEach
                }
                // && binds tighter than ||. Local is kept when it is further along, e.g. local
                // listpos 3 vs server 2, or equal listpos with local playpos -1 or greater than
                // the server's.
                val isLocalOrderLast =
                    local.listpos > it.listpos || local.listpos == it.listpos && (local.playpos == -1 || local.playpos > it.playpos)
                if (isLocalOrderLast) {
                    // 本地的播放位置最后，保留本地
                    return@forEach
                }
                overwriteLocal(it, local, updateType = 1)
            } else {
                // A server-deleted record with no local copy is never inserted.
                if (!it.isServerDel) {
                    upsertListen(it, 1)
                }
            }
        }
    }

    /**
     * Unlike mergeServerList, this merge decides by date alone, not by play position.
     */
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
                // Equal dates keep the local record.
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
        // The local row keeps its id; only the fields below are taken from the server record.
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
        // Example: server sum 120, local sum 100, local addSum 5 gives addSum 25. A negative
        // difference is added only when updateState is 1.
        val addSum: Int = serverRecentListen.sum - localRecentListen.sum
        val local: Int = localRecentListen.addSum
        if (updateState == 1 || addSum > 0) {
            localRecentListen.addSum = local + addSum
        } else {
            localRecentListen.addSum = local
        }

        // sum always takes the server value, so the next merge measures growth from here.
        localRecentListen.sum = serverRecentListen.sum
        // A failed update is only printed; the in-memory record still holds the new values.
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
        // Does nothing when no row exists.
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
            val remove = updatedBefore[0]
            // Rows with updateType 1 are set to 2 instead of being deleted.
            if (remove.updateType == 1) {
                remove.updateType = 2
                dao.update(remove)
            } else {
                dao.delete(remove)
            }
        }
    }
}
