/*
 * Checks how RecentListenSync merges recent-listen rows. It covers a local upsert that keeps the
 * local play time across later upserts. It also covers a server list merged against the local
 * rows, and the cap that marks the oldest synced row deleted once more than 500 rows exist. Every
 * test starts from an emptied table.
 */
package dalsanex.ixrovik.elder.db

import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.utils.RecentListenSync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentListenSyncTest {

    private val dao get() = AppDataBaseManager.getDatabase().syncRecentListenDao()

    /**
     * Builds a row for entityType 4 with list position 1 and play position 0 unless the caller
     * gives others.
     */
    private fun listen(bookId: Long, date: String, listpos: Int = 1, playpos: Int = 0) =
        SyncRecentListen(bookId = bookId, entityType = 4, date = date, listpos = listpos, playpos = playpos)

    @Before
    fun clear() = dao.clear()

    @Test
    fun upsertInsertsOnceThenKeepsLocalPlayCountTime() {
        // upsertListen gives true for a new book and type, and false when a row for them already
        // exists.
        assertTrue(RecentListenSync.upsertListen(listen(1, "2026-01-01 10:00:00"), 0))
        RecentListenSync.updatePlayCountTime(1, 4, 120000)
        // The second upsert takes the new listpos of 3 but keeps the 120000 play time recorded
        // between the two upserts.
        assertFalse(RecentListenSync.upsertListen(listen(1, "2026-01-02 10:00:00", listpos = 3), 0))
        val row = dao.findByEntityAndType(1, 4)!!
        assertEquals(3, row.listpos)
        assertEquals(120000L, row.playCountTime)
    }

    @Test
    fun serverListKeepsTheFurtherLocalPositionAndAppliesLaterDeletes() {
        RecentListenSync.upsertListen(listen(1, "2026-01-02 10:00:00", listpos = 5), 1)
        RecentListenSync.upsertListen(listen(2, "2026-01-01 10:00:00"), 1)
        // Book 1 comes back with listpos 2, below the local 5, so the local 5 stays. Book 2
        // carries isDelete 1 and is removed. Book 3 is new and is added with 7.
        RecentListenSync.mergeServerList(listOf(
            listen(1, "2026-01-03 10:00:00", listpos = 2),
            listen(2, "2026-01-03 10:00:00").apply { isDelete = 1 },
            listen(3, "2026-01-03 10:00:00", listpos = 7)
        ))
        assertEquals(5, dao.findByEntityAndType(1, 4)!!.listpos)
        assertNull(dao.findByEntityAndType(2, 4))
        assertEquals(7, dao.findByEntityAndType(3, 4)!!.listpos)
    }

    @Test
    fun overFiveHundredTheOldestSyncedRowIsMarkedDeleted() {
        for (i in 1..501) {
            // Builds the time from i, so i = 75 gives 10:01:15. Book 1 gets the oldest date, and
            // every row starts as synced with updateType 1.
            dao.insert(listen(i.toLong(), "2026-01-01 10:%02d:%02d".format(i / 60, i % 60)).apply { updateType = 1 })
        }
        // The 502nd row goes past the cap. The oldest synced row, book 1, becomes updateType 2 and
        // leaves the visible list, which stays at 501.
        RecentListenSync.upsertListen(listen(1000, "2026-02-01 10:00:00"), 0)
        assertEquals(2, dao.findByEntityAndType(1, 4)!!.updateType)
        assertEquals(501, dao.findVisible().size)
    }
}
