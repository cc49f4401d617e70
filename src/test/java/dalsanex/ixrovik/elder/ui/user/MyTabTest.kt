package dalsanex.ixrovik.elder.ui.user

import app.elder.account2.ElderAccountApi
import app.elder.user.UserPrefs
import chapter.MessageEvent
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.utils.RecentListenSync
import dalsanex.ixrovik.elder.utils.RecentListenSync2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class MyTabTest {

    private fun <T : Any> awaitMain(source: io.reactivex.Observable<T>): T {
        var value: T? = null
        val d = source.subscribe { value = it }
        repeat(200) { if (value == null) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } }
        d.dispose()
        return value!!
    }

    /** Logs in with the SMS code the stub server wrote to its log. */
    private fun login(phone: String) {
        awaitMain(ElderAccountApi.loginWithPhone(phone, 15, null, "", ""))
        val line = StubControl.log().map { it.asString }.last { it.startsWith("SMS code for $phone") }
        val result = awaitMain(ElderAccountApi.loginWithVerifyCode(phone, line.substringAfterLast(' '), null))
        UserPrefs.saveUserInfo(result.data)
    }

    private var synced = 0

    @Subscribe
    fun onSynced(event: MessageEvent) { synced++ }

    /** J31: a local listen goes up to the server, and the server's listens come down. */
    @Test
    fun recentListensSyncBothWays() {
        login("13900000031")
        assertTrue(UserPrefs.isLoggedIn())
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        dao.clear()
        RecentListenSync2.upsertListen(SyncRecentListen(bookId = 7, entityType = 0, name = "书7", listpos = 2, date = "2026-01-01 10:00:00"), 0)
        RecentListenSync.fetchRecentListObservable("").blockingFirst()
        assertTrue(StubControl.calls("/yyting/bookclient/ClientAddRecentListen.action").last().toString().contains("书7"))
        assertEquals(1, dao.findByEntityAndType(7, 0)!!.updateType)

        dao.clear()
        EventBus.getDefault().register(this)
        RecentListenSync.syncRecent()
        repeat(200) { if (synced == 0) Thread.sleep(20) }
        EventBus.getDefault().unregister(this)
        assertEquals(1, synced)
        assertEquals(2, dao.findByEntityAndType(7, 0)!!.listpos)
    }
}
