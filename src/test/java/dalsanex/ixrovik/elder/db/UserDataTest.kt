/*
 * Checks that UserPrefs.clearUser logs the user out and also empties the local collect table and
 * the visible recent listens.
 */
package dalsanex.ixrovik.elder.db

import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.db.entities.CollectInfoTable
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDataTest {

    @Test
    fun logoutClearsTheUserAndTheLocalCollectsAndRecentListens() {
        val db = AppDataBaseManager.getDatabase()
        // A token, an account and a user id saved through UserPrefs make isLoggedIn report true.
        UserPrefs.saveUserInfo(UserInfo().apply { token = "t1"; account = "13800000000"; userId = 5 })
        assertTrue(UserPrefs.isLoggedIn())
        db.collectDao().insert(CollectInfoTable(0, 1L, "书", null))
        // updateType 1 makes this row visible before the logout, as the recent-listen tests
        // elsewhere rely on.
        db.syncRecentListenDao().insert(SyncRecentListen(bookId = 1, entityType = 4, updateType = 1))

        UserPrefs.clearUser()

        assertFalse(UserPrefs.isLoggedIn())
        assertNull(db.collectDao().findCollect(0, 1L))
        assertEquals(0, db.syncRecentListenDao().findVisible().size)
    }
}
