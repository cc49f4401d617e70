/*
 * Checks the response caches kept in the database. A page body is stored with
 * getElapsedMinutes(24f) as its version, and a version one lower makes a plain read miss. The
 * detail cache and the radio list cache store a reply only when its status is 0.
 */
package dalsanex.ixrovik.elder.db

import app.datacache.DetailCache
import app.datacache.MiniDataCache2
import app.datacache.RadioListCache2
import dalsanex.ixrovik.elder.utils.getElapsedMinutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseCacheTest {

    private val db get() = AppDataBaseManager.getDatabase()

    @Test
    fun bodyIsFreshOnlyWithinTheValidTimeOfTheOnlineConfig() {
        val json = "{\"status\":0,\"data\":{}}"
        val cache = MiniDataCache2.create("/yyting/page?id=1")
        cache.write(json)
        assertEquals(json, cache.read(false))
        // elder_page_cache_valid_time is 24 hours (the server's value, also the default)
        val row = db.cacheDao().query("/yyting/page?id=1")!!
        assertEquals(getElapsedMinutes(24f), row.version)
        // Lowering the stored version by one makes read(false) give null while read(true) still
        // gives the body, so the argument decides whether an outdated body is returned.
        db.cacheDao().insert(row.copy(version = row.version - 1))
        assertNull(cache.read(false))
        assertEquals(json, cache.read(true))
    }

    @Test
    fun detailReplyIsKeptOnlyOnSuccess() {
        // A reply with status 1 is not stored, so even read(true) finds nothing.
        DetailCache.create(987654).write("{\"status\":1,\"data\":{}}")
        assertNull(DetailCache.create(987654).read(true))
        val json = "{\"status\":0,\"data\":{}}"
        DetailCache.create(987654).write(json)
        assertEquals(json, DetailCache.create(987654).read(false))
        assertEquals(json, db.resourceDetailDao().findByEntity(0, 987654)!!.json)
    }

    @Test
    fun radioListReplyFillsTheRadioTableOnlyOnSuccess() {
        // A status 0 reply fills the radio table under the id passed to create, 7, and not under
        // the labelTypeId of 1 in the body.
        RadioListCache2.create(7).write("{\"status\":0,\"data\":{\"labelTypeId\":1,\"entityType\":0,\"entityList\":[3,1,2]}}")
        assertEquals(listOf(3L, 1L, 2L), db.radioListCacheDao().findByLabelTypeId(7)!!.entityList)
        // A status 1 reply leaves the radio table without a row for label 8.
        RadioListCache2.create(8).write("{\"status\":1,\"data\":{\"entityType\":0,\"entityList\":[5]}}")
        assertNull(db.radioListCacheDao().findByLabelTypeId(8))
    }
}
