/*
 * Exercises the app database's DAOs under Robolectric: the play record, the recent-listen rows and
 * their visible and syncable lists, the collect list saved through CollectManager, the keyed
 * response cache and the radio list cache. Each test takes its DAO from the shared database of
 * AppDataBaseManager, so a table that a test does not clear still holds rows from earlier tests.
 */
package dalsanex.ixrovik.elder.db

import dalsanex.ixrovik.elder.db.entities.CollectInfoTable
import dalsanex.ixrovik.elder.db.entities.MiniDataCache
import dalsanex.ixrovik.elder.db.entities.RadioListCache
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.TagItem
import dalsanex.ixrovik.elder.utils.CollectManager
import entity.AuxiliaryRecordEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDataBaseTest {

    /**
     * This is a getter, so each use asks AppDataBaseManager again instead of keeping one instance.
     */
    private val db get() = AppDataBaseManager.getDatabase()

    @Test
    fun playRecordKeepsTheLastItem() {
        val dao = db.playRecordDao()
        dao.deleteAll()
        // Only position, duration and the json body are checked, and after deleteAll getRecord
        // gives null.
        dao.insert(AuxiliaryRecordEntity(1, 5000L, 60000L, null, "{\"chapterId\":7}", "{}"))
        val record = dao.getRecord()!!
        assertEquals(5000L, record.position)
        assertEquals(60000L, record.duration)
        assertEquals("{\"chapterId\":7}", record.json)
        dao.deleteAll()
        assertNull(dao.getRecord())
    }

    @Test
    fun recentListensNewestFirstWithoutLocallyDeleted() {
        val dao = db.syncRecentListenDao()
        dao.clear()
        // The dates are inserted out of order: book 1 on the 1st, book 2 on the 3rd and book 3 on
        // the 2nd, so newest first gives 2, 3, 1.
        listOf(1L to "2026-01-01 10:00:00", 2L to "2026-01-03 10:00:00", 3L to "2026-01-02 10:00:00")
            .forEach { (id, date) -> dao.insert(SyncRecentListen(bookId = id, entityType = 4, date = date, updateType = 1)) }
        // Book 4 is the newest but has updateType 2, so findVisible leaves it out, and it is the
        // only row findSyncable gives.
        dao.insert(SyncRecentListen(bookId = 4, entityType = 4, date = "2026-01-04 10:00:00", updateType = 2))
        assertEquals(listOf(2L, 3L, 1L), dao.findVisible().map { it.bookId })
        assertEquals(listOf(4L), dao.findSyncable().map { it.bookId })
    }

    @Test
    fun collectListReplacesTheLocalTableWithItsTags() {
        val book = CollectInfoTable(0, 42L, "书", "c.png").apply {
            tags = listOf(TagItem().apply { name = "完本"; type = 1 })
        }
        // The second save holds only book 42, so book 7 from the first save must be gone: the save
        // replaces the table instead of merging into it.
        CollectManager.saveCollectList(listOf(CollectInfoTable(0, 7L, "旧", null), book))
        CollectManager.saveCollectList(listOf(book))
        assertFalse(CollectManager.isCollected(0, 7L))
        assertTrue(CollectManager.isCollected(0, 42L))
        // The tags list is read back from the stored row, so it must survive being stored.
        assertEquals("完本", db.collectDao().findCollect(0, 42L)!!.tags!![0].name)
    }

    @Test
    fun miniCacheKeepsOneBodyPerKey() {
        val dao = db.cacheDao()
        dao.insert(MiniDataCache("/a?x=1", "{}", 1))
        // A second insert under the same key replaces the first, which leaves one row with the
        // newer body and version 2.
        dao.insert(MiniDataCache("/a?x=1", "{\"status\":0}", 2))
        assertEquals(MiniDataCache("/a?x=1", "{\"status\":0}", 2), dao.query("/a?x=1"))
        assertNull(dao.query("/a?x=2"))
    }

    @Test
    fun radioListCacheIsReadOnlyForEntityTypeZero() {
        val dao = db.radioListCacheDao()
        dao.insert(RadioListCache(9, 0).apply { entityList = listOf(3L, 1L, 2L) })
        // Label 10 is stored with 2 as its second argument instead of 0, and findByLabelTypeId
        // gives null for it.
        dao.insert(RadioListCache(10, 2).apply { entityList = listOf(5L) })
        assertEquals(listOf(3L, 1L, 2L), dao.findByLabelTypeId(9)!!.entityList)
        assertNull(dao.findByLabelTypeId(10))
    }
}
