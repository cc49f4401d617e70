/*
 * Stores a download record under a formatted user id and checks that lookups match the whole id.
 */
package app.download.dao

import app.download.UserAccount
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioDownloadDaoTest {

    @Test
    fun recordsAreFoundByTheWholeUserId() {
        val dao = AudioDownloadDao.getInstance(MainApplication.getApplication())
        val bean = DownloadAudioBean().apply { parentId = 3; audioId = 31; audioName = "第1集" }
        dao.insertRecord(bean, 10605, UserAccount.formatUserId(123))

        assertEquals(bean.missionId, dao.queryFirstRecord(bean.missionId, "123")!!.missionId)
        // The id 12 is a prefix of 123 yet finds nothing, so matching is not by prefix.
        assertNull(dao.queryFirstRecord(bean.missionId, "12"))
    }
}
