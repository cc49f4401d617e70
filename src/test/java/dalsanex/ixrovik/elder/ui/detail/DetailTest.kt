/*
 * Drives the book detail screen under Robolectric against the stub server: opening it from a list
 * row, the header and description, pull to refresh, a failed load, chapter paging and the range
 * picker, play and chapter taps, collecting and sharing. Each test opens ResourceDetailsActivity
 * by book id, or through the intent a list row starts, and waits on the main thread until the
 * views show the server's data. setUp and guest give every test an empty database, a logged-out
 * user and no player controller, because the database, the preferences and the player holder live
 * on between tests. The chapter helpers lay out the chapter list before reading it, because the
 * tests tap view holders by position.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.playerconfig.PlayerHolder
import app.elder.user.UserPrefs
import app.prefs.SharedPrefs
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import config.AppInfo
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.model.ResourceItem
import dalsanex.ixrovik.elder.model.ShareState
import dalsanex.ixrovik.elder.ui.base.ResourceListAdapter
import dalsanex.ixrovik.elder.ui.login.LoginActivity
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.utils.CollectManager
import dalsanex.ixrovik.mediaplayer.AppPlayer
import http.HttpClients
import http.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetailTest {

    /** The detail cache outlives a test too: another test's copy of a book would answer first. */
    @Before
    fun setUp() {
        // Clearing every table also drops recent-listen rows, so only
        // playAndAFreeChapterOpenThePlayer, which inserts one, sees the "continue" state.
        AppDataBaseManager.getDatabase().clearAllTables()
        // Every test starts as a guest, so the first collect tap in collectNeedsLoginThenToggles
        // goes to login.
        UserPrefs.clearUser()
        noPlayer()
    }

    /**
     * Clears the holder's controller so that a player built by another test, such as the AppPlayer
     * in playAndAFreeChapterOpenThePlayer, does not carry into this one.
     */
    private fun noPlayer() = PlayerHolder.getInstance().setController(null)

    /** The preferences objects outlive a test (SharedPrefs keeps them), so the user logs out. */
    @After
    fun guest() {
        // login() writes the token and account into shared preferences, and those outlive the
        // test, so the user is cleared again afterwards.
        UserPrefs.clearUser()
        noPlayer()
    }

    /**
     * createIntent carries the book id, and setup() runs the activity through create, start and
     * resume, so its first load has already been requested when this returns.
     */
    private fun open(id: Long): ResourceDetailsActivity =
        Robolectric.buildActivity(ResourceDetailsActivity::class.java,
            ResourceDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), id, null)).setup().get()

    private fun text(activity: AppCompatActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The toast is read through its custom view; a toast without a view, or no toast at all, fails
     * here with a null pointer rather than an assertion.
     */
    private fun toastText(id: Int = R.id.message): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(id).text.toString()

    /** Lets the last indicator animation end, then pulls. */
    private fun pull(layout: SmartRefreshLayout) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        layout.autoRefresh()
        // The second idle runs the refresh animation and the work it posts, so the reload request
        // has started before the caller begins waiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    /**
     * The detail's first fragment holds the tab pages as its children; first throws until a
     * BookChapterFragment has been added, which is why the waits wrap sections() in runCatching.
     */
    private fun chapterPage(activity: AppCompatActivity) =
        activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.first { it is BookChapterFragment }

    private fun chapters(activity: AppCompatActivity): RecyclerView {
        val list = chapterPage(activity).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exact 1080×1500 measure and layout make the RecyclerView bind rows, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        return list
    }

    private fun sections(activity: AppCompatActivity): List<Int> {
        val list = chapters(activity)
        // The cast and the item list throw while the adapter is still missing, and callers that
        // poll treat that as not ready yet.
        return (list.adapter as dalsanex.ixrovik.elder.ui.detail.adapter.ChapterListAdapter<*>).items.map { it.section }
    }

    private fun login() {
        // Synchronous request to the stub server; its JSON body carries the token that is stored
        // next to a fixed account number.
        val body = HttpClients.post().url(AppInfo.readHost + "/yyting/usercenter/tempToken.action").build().execute()
        SharedPrefs.putString("app_elder_user_info", "token", com.google.gson.Gson().fromJson(body, JsonObject::class.java)["token"].asString)
        SharedPrefs.putString("app_elder_user_info", "account", "13800000000")
    }

    /** J14: a list item opens the detail with the server's book; the description tab; pull to refresh. */
    @Test
    fun listItemOpensTheServersBook() {
        // A bare activity with a one-row ResourceListAdapter, so the detail is opened by the
        // adapter's own click handling and not by a hand-built intent.
        val list = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val recycler = RecyclerView(list).apply { layoutManager = LinearLayoutManager(list) }
        val adapter = ResourceListAdapter<ResourceItem>()
        recycler.adapter = adapter
        list.setContentView(recycler)
        adapter.replaceAll(listOf(ResourceItem().apply { entityId = 102; name = "三国演义" }))
        // Without this layout pass, position 0 would have no view holder to click.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1000)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent the row started is replayed into the detail activity, so the id the adapter
        // put in it is the one loaded.
        val detail = Robolectric.buildActivity(ResourceDetailsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()

        // A pager adapter is taken here as the sign that the detail has loaded.
        awaitMain { detail.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        assertEquals("三国演义", text(detail, R.id.nameTV))
        assertEquals(detail.getString(R.string.resource_detail_state_series), text(detail, R.id.stateTV))
        // The first argument is the shown text, so a failure reports what was on screen; the play
        // count is shown abbreviated and only "1.2" is checked.
        assertTrue(text(detail, R.id.playCountTV), text(detail, R.id.playCountTV).contains("1.2"))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tagIV).visibility)
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        val desc = text(detail, R.id.descTV)
        // The description is indented with two U+3000 ideographic spaces.
        assertTrue(desc, desc.startsWith("\u3000\u3000"))

        // a refresh rebinds the header and re-reads the description from the detail cache
        detail.findViewById<TextView>(R.id.descTV).text = ""
        // The request count is taken before the pull, so the wait below needs a new request and
        // not the first load's.
        val asked = StubControl.calls("/yyting/bookclient/bookDetail.action").size()
        pull(detail.findViewById(R.id.smartRefreshLayout))
        awaitMain { StubControl.calls("/yyting/bookclient/bookDetail.action").size() > asked }
        awaitMain { text(detail, R.id.descTV) == desc }
    }

    /** A failed first load toasts; pulling the header loads it again. */
    @Test
    fun failedLoadToastsAndPullRetries() {
        // Only the next bookDetail answer is changed, so the retry made by the pull gets the
        // normal book.
        StubControl.statusNext("/yyting/bookclient/bookDetail.action", 1)
        val detail = open(103)
        awaitMain { ShadowToast.getLatestToast() != null }
        assertEquals(detail.getString(R.string.tips_net_error), toastText())
        pull(detail.findViewById(R.id.smartRefreshLayout))
        awaitMain { text(detail, R.id.nameTV) == "养生之道" }
    }

    /**
     * J15: 50 a page; load more appends the next page, the range picker jumps (removed chapters
     * dropped), pulling then puts the page before in front; a paid chapter opens the pay sheet.
     */
    @Test
    fun chaptersPageBothWaysAndTheRangePickerJumps() {
        val detail = open(105)
        // Book 105's first page holds sections 1 to 50; runCatching covers the time before the
        // chapter fragment and its adapter exist.
        awaitMain { runCatching { sections(detail).size == 50 }.getOrDefault(false) }
        assertEquals(1, sections(detail).first())
        val fragment = chapterPage(detail)
        val chapterRefresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // Loading more appends sections 51 to 100, for 100 rows in all.
        chapterRefresh.autoLoadMore()
        awaitMain { sections(detail).size == 100 }

        fragment.requireView().findViewById<View>(R.id.selectLayout).performClick()
        // Idling commits the picker dialog's fragment transaction so it can be found by its tag.
        ShadowLooper.idleMainLooper()
        val picker = fragment.childFragmentManager.findFragmentByTag("chapterSelectionFragment") as ChapterSelectionDialog
        val ranges = picker.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ranges.measure(0, 0); ranges.layout(0, 0, 1080, 1000)
        // Position 2 is the third range; the list is replaced, not appended, and shows exactly
        // sections 101 to 119.
        ranges.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        awaitMain { sections(detail) == (101..119).toList() }

        pull(chapterRefresh)
        // The pull puts the 50 sections 51 to 100 in front of the 19 sections: 50 + 19 = 69 rows,
        // starting at 51.
        awaitMain { sections(detail).size == 69 }
        assertEquals(51, sections(detail).first())

        // the pull keeps the last chapter put in front (section 100, paid) in view
        chapters(detail).findViewHolderForAdapterPosition(49)!!.itemView.performClick()
        awaitMain { detail.supportFragmentManager.findFragmentByTag("VipDailogFragment") != null }
    }

    /** J15: with the player running, a listened book offers "continue"; play and a free chapter open the player. */
    @Test
    fun playAndAFreeChapterOpenThePlayer() {
        val player = AppPlayer()
        // A recent-listen row for book 101 makes the play button read "继续播放" once the detail
        // loads.
        AppDataBaseManager.getDatabase().syncRecentListenDao().insert(SyncRecentListen(bookId = 101, entityType = 4, pagenum = 1, listpos = 2))
        val detail = open(101)
        // Book 101 has three chapters on the stub server.
        awaitMain { runCatching { sections(detail).size == 3 }.getOrDefault(false) }
        assertEquals("继续播放", text(detail, R.id.playStateTV))
        chapterPage(detail).requireView().findViewById<View>(R.id.playLayout).performClick()
        val play = shadowOf(detail).nextStartedActivity
        assertEquals(MediaPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(101L, play.getLongExtra("entityId", 0))

        // Position 1 is the second chapter, so the started intent carries section 2.
        chapters(detail).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(101L, started.getLongExtra("entityId", 0))
        assertEquals(2, started.getIntExtra("section", 0))
        // Closing the player keeps it from reaching later tests; setUp and guest only clear the
        // holder's controller.
        player.close()
    }

    /** J16: a guest goes to login; a user collects on the server and locally, and removes after a confirm. */
    @Test
    fun collectNeedsLoginThenToggles() {
        val guest = open(101)
        guest.findViewById<View>(R.id.collectLayout).performClick()
        // The guest's tap goes straight to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        login()
        val detail = open(101)
        detail.findViewById<View>(R.id.collectLayout).performClick()
        awaitMain { text(detail, R.id.collectStateTV) == "已收藏" }
        // The collect is recorded locally as well as on the server.
        assertTrue(CollectManager.isCollected(0, 101))
        val sent = StubControl.calls("/yyting/bookclient/ClientAddConllection.action").last().asJsonObject
        // The request's "list" query value is a JSON string that names the book as srcEntityId
        // 101.
        assertTrue(sent["query"].asJsonObject["list"].asString.contains("\"srcEntityId\":101"))

        detail.findViewById<View>(R.id.collectLayout).performClick()
        val confirm: Dialog = ShadowDialog.getLatestDialog()
        // A second tap asks for confirmation, and the left button confirms the removal in this
        // dialog.
        confirm.findViewById<View>(R.id.dialog_button_left).performClick()
        awaitMain { text(detail, R.id.collectStateTV) == "收藏" }
        assertFalse(CollectManager.isCollected(0, 101))
    }

    /** J17: with no WeChat app the share sheet toasts and closes; a share result toasts. */
    @Test
    fun shareWithoutWechatToasts() {
        val detail = open(101)
        // Waits for book 101's name, so the share sheet works on the loaded detail.
        awaitMain { text(detail, R.id.nameTV) == "西游记" }
        detail.findViewById<View>(R.id.shareLayout).performClick()
        ShadowLooper.idleMainLooper()
        // The share sheet is a child of the detail's first fragment and is found by its tag once
        // the idle has committed it.
        val sheet = detail.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("shareDialogFragment") as dialog.ShareDialog
        sheet.requireView().findViewById<View>(R.id.wx_layout).performClick()
        ShadowLooper.idleMainLooper()
        // Under Robolectric no WeChat app is installed, so the sheet toasts this text and removes
        // itself.
        assertEquals("未安装微信客户端", toastText())
        assertFalse(sheet.isAdded)

        // the share result (as WeChat's callback posts it) toasts on the detail page
        org.greenrobot.eventbus.EventBus.getDefault().post(ShareState(ShareState.CANCEL))
        ShadowLooper.idleMainLooper()
        assertEquals(detail.getString(R.string.tips_share_cancel), toastText())
    }
}
