/*
 * Robolectric tests of the My tab: the user header, recent listens, downloads, favourites, the
 * trial-days gift after a first login, and the two-way recent-listen sync. Each page fragment is
 * hosted in a plain AppCompatActivity through host(), and its rows are read with row(), which lays
 * the list out first. Server-side effects are checked through the calls and log that StubControl
 * records. Every test starts and ends as a guest. The class itself subscribes to MessageEvent to
 * count sync completions, but it registers only around the waits that need the count.
 */
package dalsanex.ixrovik.elder.ui.user

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.elder.account2.ElderAccountApi
import androidx.recyclerview.widget.RecyclerView
import app.download.dao.AudioDownloadDao
import app.elder.account2.RemoteApi
import app.elder.user.UserPrefs
import chapter.ChapterIndex
import chapter.MessageEvent
import com.google.gson.JsonParser
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.ui.login.GiftDialog
import dalsanex.ixrovik.elder.ui.login.LoginActivity
import dalsanex.ixrovik.elder.ui.user.home.UserCollectFragment
import dalsanex.ixrovik.elder.ui.user.home.UserDownloadFragment
import dalsanex.ixrovik.elder.ui.user.home.UserHomeFragment
import dalsanex.ixrovik.elder.ui.user.home.UserListenRecentFragment
import dalsanex.ixrovik.elder.utils.RecentListenSync
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import http.awaitMain
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubControl
import unnamed.getCollectList

@RunWith(RobolectricTestRunner::class)
class MyTabTest {

    /** Each test starts and ends as a guest (the preferences are cached across tests). */
    @Before
    fun guest() = UserPrefs.clearUser()

    /**
     * Closing the screens first takes them off EventBus, so they cannot react to the next test's
     * events or logins.
     */
    @After
    fun logout() {
        closeAll()
        UserPrefs.clearUser()
    }

    /**
     * requireView() throws if the fragment's view has not been created yet; host() commits the
     * fragment immediately, so the view exists by the time this is called.
     */
    private fun list(page: androidx.fragment.app.Fragment): RecyclerView = page.requireView().findViewById(R.id.recyclerView)

    /** J30: the header sends a guest to login, then shows the user and the VIP state. */
    @Test
    fun headerShowsTheGuestThenTheUser() {
        val activity = host(UserHomeFragment())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unLoginDescTV).visibility)
        activity.findViewById<View>(R.id.ll_user_info).performClick()
        // As a guest, tapping the user-info row starts LoginActivity instead of a profile screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        login("13900000030")
        // The header is expected to refresh on ChapterIndex(0) after a login; the asserts that
        // follow depend on that event.
        EventBus.getDefault().post(ChapterIndex(0))
        assertEquals(UserPrefs.getNickName(), activity.window.decorView.text(R.id.userNameTV))
        // A freshly logged-in test account has no membership, so the header offers to buy one.
        assertEquals("您尚未开通", activity.window.decorView.text(R.id.vipStateTV))
        assertEquals("开通会员", activity.window.decorView.text(R.id.vipBuyTV))
    }

    /** J30: a recent listen deleted on the My tab is deleted on the server too. */
    @Test
    fun deletedRecentListenIsSentToTheServer() {
        login("13900000032")
        AppDataBaseManager.getDatabase().clearAllTables() // earlier tests' plays are recent listens too
        // A listpos of 3 is what the row later shows as "听至第3集".
        RecentListenSync.upsertListen(SyncRecentListen(bookId = 8, entityType = 0, name = "书8", listpos = 3, date = "2026-01-01 10:00:00"), 0)
        val page = UserListenRecentFragment()
        // The counter is registered before the page is hosted so that the page's own fetch
        // completion is counted.
        EventBus.getDefault().register(this)
        host(page)
        // the page's server fetch lands before the delete (an answer after it would bring the row back)
        awaitMain { synced > 0 }
        EventBus.getDefault().unregister(this)
        Thread.sleep(50)
        awaitMain { list(page).adapter!!.itemCount == 1 }
        assertEquals("听至第3集", list(page).row(0).text(R.id.sectionTV))
        // The long click reveals the row's delete control, which the next line taps.
        list(page).row(0).performLongClick()
        list(page).row(0).findViewById<View>(R.id.recentDelTV).performClick()
        awaitMain { list(page).adapter!!.itemCount == 0 }

        assertNull(AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntityAndType(8, 0))
        // The form's "list" field is itself a JSON string; its "list" array holds the sent rows,
        // and isDelete 1 marks the removal of book 8.
        val form = StubControl.calls("/yyting/bookclient/ClientAddRecentListen.action").last().asJsonObject["form"].asJsonObject
        val sent = JsonParser.parseString(form["list"].asString).asJsonObject["list"].asJsonArray[0].asJsonObject
        assertEquals(8, sent["bookId"].asInt)
        assertEquals(1, sent["isDelete"].asInt)
    }

    /** J30: finished downloads are listed with their count; deleting one removes its records. */
    @Test
    fun downloadsAreListedAndDeleted() {
        // A record is inserted straight into the download store, so the page finds one book with
        // one episode.
        val dao = AudioDownloadDao.getInstance(MainApplication.getApplication())
        val bean = DownloadAudioBean().apply { parentId = 9; parentName = "书9"; audioId = 91; audioName = "第1集" }
        dao.insertRecord(bean, 10605, null)
        val page = UserDownloadFragment()
        host(page)
        awaitMain { list(page).adapter!!.itemCount == 1 }
        assertEquals("书9", list(page).row(0).text(R.id.nameTV))
        assertEquals("已下载1集", list(page).row(0).text(R.id.playCountTV))

        list(page).row(0).findViewById<View>(R.id.actionLayout).performClick()
        // The left dialog button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_left).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the manager's change count is handed on
        assertEquals(0, list(page).adapter!!.itemCount)
        assertNull(dao.queryFirstRecord(bean.missionId, null))
    }

    /** J30: a favourite cancelled on the My tab leaves the list and the server. */
    @Test
    fun cancelledFavouriteLeavesTheListAndTheServer() {
        login("13900000033")
        // Adding book 101 through the API gives the page one favourite, which the stub names
        // "西游记".
        RemoteApi.toggleCollect(101, 0, 0).awaitFirst()
        val page = UserCollectFragment()
        host(page)
        awaitMain { list(page).adapter!!.itemCount == 1 }
        assertEquals("西游记", list(page).row(0).text(R.id.nameTV))

        list(page).row(0).findViewById<View>(R.id.actionLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_left).performClick()
        // The cancel request is asynchronous, so the test waits for the success toast before
        // checking the list.
        awaitMain { toastText() == "取消成功" }
        assertEquals(0, list(page).adapter!!.itemCount)
        assertTrue(RemoteApi.getCollectList().awaitFirst().isEmpty())
    }

    /** J41: with trial days given, a new phone's first login opens the gift; its close reloads My, which shows the membership. */
    @Test
    fun firstLoginWithTrialDaysShowsTheGiftAndItsCloseReloadsMy() {
        // My is hosted before the login so that it is already showing when the gift's close
        // triggers its reload.
        val my = host(UserHomeFragment())
        // Three trial days from the stub lead to the gift's text "成功获得3天体验VIP会员".
        StubControl.giveTrialDays(3)
        val phone = "13900000041"
        // This request only makes the stub write an SMS code to its log; the next lines read that
        // code back as the last word of the latest matching entry.
        ElderAccountApi.loginWithPhone(phone, 15, null, "", "").awaitFirst()
        val screen = start(LoginActivity::class.java)
        screen.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        screen.findViewById<EditText>(R.id.et_verify_code).setText(StubControl.log().map { it.asString }.last { it.startsWith("SMS code for $phone") }.substringAfterLast(' '))
        screen.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        screen.findViewById<View>(R.id.btn_login).performClick()
        awaitMain { screen.isFinishing }
        // The gift dialog is started from the intent that the login screen launched when it
        // finished.
        val gift = start(GiftDialog::class.java, shadowOf(screen).nextStartedActivity)
        assertEquals("成功获得3天体验VIP会员", gift.window.decorView.text(R.id.tv_desc_2))

        // The userInfo calls are counted before the close, so the reload can be detected as an
        // increase.
        val reloads = StubControl.calls("/yyting/usercenter/userInfo.action").size()
        gift.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(gift.isFinishing)
        awaitMain { StubControl.calls("/yyting/usercenter/userInfo.action").size() > reloads }
        assertEquals("会员剩余3天", my.window.decorView.text(R.id.vipStateTV))
        assertEquals("续费", my.window.decorView.text(R.id.vipBuyTV))
    }

    /**
     * The counter is incremented by onSynced and read by two tests; events count only while this
     * object is registered.
     */
    private var synced = 0

    /**
     * With the default thread mode, this runs on the thread that posts the event.
     */
    @Subscribe
    fun onSynced(event: MessageEvent) { synced++ }

    /** J31: a local listen goes up to the server, and the server's listens come down. */
    @Test
    fun recentListensSyncBothWays() {
        login("13900000031")
        assertTrue(UserPrefs.isLoggedIn())
        val dao = AppDataBaseManager.getDatabase().syncRecentListenDao()
        // The table is emptied so that book 7 is the only local row to upload.
        dao.clear()
        RecentListenSync.upsertListen(SyncRecentListen(bookId = 7, entityType = 0, name = "书7", listpos = 2, date = "2026-01-01 10:00:00"), 0)
        // Blocking on the fetch uploads the local row; the asserts show it reached the server and
        // that its updateType became 1.
        RecentListenSync.fetchRecentListObservable("").blockingFirst()
        assertTrue(StubControl.calls("/yyting/bookclient/ClientAddRecentListen.action").last().toString().contains("书7"))
        assertEquals(1, dao.findByEntityAndType(7, 0)!!.updateType)

        // Clearing the local rows again means that listpos 2 can only come back from the server.
        dao.clear()
        EventBus.getDefault().register(this)
        RecentListenSync.syncRecent()
        // The test waits at most 200 × 20 ms, about 4 seconds, for the sync event.
        repeat(200) { if (synced == 0) Thread.sleep(20) }
        EventBus.getDefault().unregister(this)
        assertEquals(1, synced)
        assertEquals(2, dao.findByEntityAndType(7, 0)!!.listpos)
    }
}
