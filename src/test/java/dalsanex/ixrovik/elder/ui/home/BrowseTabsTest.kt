package dalsanex.ixrovik.elder.ui.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.datacache.RecommendDailyCache
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.ui.featured.FeaturedFragment
import dalsanex.ixrovik.elder.ui.stackroom.StackRoomFragment
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.ui.recommend.RecommendDailyFragment
import dalsanex.ixrovik.elder.ui.recommend.RecommendFragment
import dalsanex.ixrovik.elder.utils.AppSettings
import event.RefreshEventBus
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The browse tabs (stack room, recommend, daily, featured) against the stub server's catalogue. */
@RunWith(RobolectricTestRunner::class)
class BrowseTabsTest {

    private lateinit var host: AppCompatActivity

    /** Personal recommendations on (the default) and no page cached by an earlier test. */
    @Before
    fun freshSettingsAndCache() {
        AppSettings.putBoolean("setting_privacy_recommend", true)
        AppDataBaseManager.getDatabase().clearAllTables()
    }

    private fun show(fragment: Fragment): View {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { (list.adapter?.itemCount ?: 0) > 0 }
        return fragment.requireView()
    }

    private val View.list get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val View.refresh get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /** A row laid out in a tall list, so that every row is on screen. */
    private fun View.row(position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    /** The visible texts of each row, less the play counts. */
    private fun View.rows(): List<String> =
        (0 until list.adapter!!.itemCount).map { texts(row(it)).filterNot { t -> t.contains("播放") }.joinToString("|") }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Pulls up for the next page and waits for it; false when the list says there is no more. */
    private fun View.loadMore(): Boolean {
        val before = list.adapter!!.itemCount
        if (!refresh.autoLoadMore()) return false
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        awaitMain { list.adapter!!.itemCount > before }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return true
    }

    private fun started(): Intent = shadowOf(host).nextStartedActivity

    private fun setOnline(online: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(if (online) org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) else null)
    }

    /** J5: radio collections and labels; a radio plays its list (offline: a toast), a label opens classify. */
    @Test
    fun stackRoomRadioPlaysAndLabelOpensClassify() {
        val page = show(StackRoomFragment())
        assertEquals(listOf("推荐电台", "戏曲电台", "健康电台", "分类", "名著", "健康", "评书"), page.rows())

        page.row(1).performClick()
        val player = started()
        assertEquals(MediaPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(11, player.getIntExtra("radioLabelTypeId", -1))

        setOnline(false)
        page.row(2).performClick()
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals("无网络", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text)

        page.row(6).performClick()
        val classify = started()
        assertEquals(HomeActivity::class.java.name, classify.component!!.className)
        assertEquals(107, classify.getIntExtra("PT_PUBLISH_TYPE", -1))
        assertEquals(3, classify.getIntExtra("labelTypeId", -1))
    }

    /** J8: the first module and the "guess you like" list (less the module's books), paged by ids. */
    @Test
    fun recommendModuleGuessListPagingAndMore() {
        val page = show(RecommendFragment())
        assertEquals(listOf("精品推荐|更多|西游记|三国演义|养生之道", "猜你想听", "评书水浒传", "隋唐演义"), page.rows())
        assertTrue(page.loadMore())
        assertEquals(listOf("聊斋志异", "封神演义", "杨家将", "岳飞传"), page.rows().drop(4))
        assertFalse(page.loadMore())
    }

    /** Switching personal recommendations off refreshes the tab, whose list then has the plain title. */
    @Test
    fun privacySwitchRefreshesRecommend() {
        val page = show(RecommendFragment())
        val calls = StubControl.calls("/yyting/recommend/recommendPage.action").size()
        AppSettings.putBoolean("setting_privacy_recommend", false)
        RefreshEventBus.refreshEvent().value = true
        awaitMain { StubControl.calls("/yyting/recommend/recommendPage.action").size() > calls && page.rows()[1] == "热门推荐" }
        assertNull(RefreshEventBus.refreshEvent().value)
    }

    /** J9: one day a page, titled by how many days back it is, until the last day. */
    @Test
    fun dailyOneDayPerPage() {
        val page = show(RecommendDailyFragment())
        fun titles() = page.rows()
        assertEquals(listOf("今日推荐", "西游记", "三国演义"), titles())
        assertTrue(page.loadMore())
        assertEquals(listOf("昨日推荐", "养生之道", "评书水浒传"), titles().drop(3))
        assertTrue(page.loadMore())
        val threeDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }.time
        assertEquals(listOf(SimpleDateFormat("MM月dd日").format(threeDaysAgo) + "推荐", "隋唐演义", "聊斋志异"), titles().drop(6))
        assertFalse(page.loadMore())
    }

    /** The daily page's cache answers only on the day it was written. */
    @Test
    fun dailyCacheIsReusedOnlyTheSameDay() {
        fun page(today: Long) = """{"status":0,"msg":"","data":{"today":$today,"dayRecommendList":[],"entityList":[]}}"""
        val cache = RecommendDailyCache.create("/daily")
        cache.write(page(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)))
        assertNull(cache.read(true))
        cache.write(page(System.currentTimeMillis()))
        assertEquals(page(System.currentTimeMillis()).length, cache.read(false)!!.length)
    }

    /** J10: modules with three books left after de-duplication (module 22 keeps two), the free books paged by ids, "more" by the module's type; pull asks again. */
    @Test
    fun featuredModulesFreeBooksAndMore() {
        val page = show(FeaturedFragment())
        assertEquals(listOf("精选评书|更多榜单|西游记|聊斋志异|评书水浒传", "免费好书", "养生之道", "杨家将"), page.rows())
        assertTrue(page.loadMore())
        assertEquals(listOf("封神演义", "岳飞传"), page.rows().drop(4))
        assertFalse(page.loadMore())

        page.row(0).findViewById<View>(R.id.module_more_click).performClick()
        val more = started()
        assertEquals(HomeActivity::class.java.name, more.component!!.className)
        assertEquals(66, more.getIntExtra("PT_PUBLISH_TYPE", -1))

        val calls = StubControl.calls("/yyting/page/featured.action").size()
        assertTrue(page.refresh.autoRefresh())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        awaitMain { StubControl.calls("/yyting/page/featured.action").size() > calls }
        awaitMain { page.list.adapter!!.itemCount == 4 }
    }

    /** Offline, a failed first load shows the net-error state; back online, retry shows the list. */
    @Test
    fun offlineNetErrorThenRetryShowsTheList() {
        setOnline(false)
        StubControl.failNext("/yyting/page/featured.action", 500)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FeaturedFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = host.findViewById<ViewGroup>(android.R.id.content)
        fun stateTip() = root.findViewById<TextView>(R.id.state_tip)
        awaitMain { stateTip()?.isShown == true }
        assertEquals(host.getString(R.string.uistate_net_error_tip), stateTip().text)

        setOnline(true)
        root.findViewById<View>(R.id.state_content).performClick()
        awaitMain { (fragment.requireView().list.adapter?.itemCount ?: 0) == 4 }
        assertTrue(fragment.requireView().list.isShown)
    }

    /** Each tab from Home shows the catalogue; the recommend module's "more" opens the daily list in the tab. */
    @Test
    fun tabsFromHomeShowTheCatalogue() {
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        host = home
        fun shows(text: String) = awaitMain {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            texts(home.window.decorView).contains(text)
        }
        shows("戏曲电台")
        home.findViewById<View>(R.id.nav_recommend).performClick()
        shows("精品推荐")
        home.findViewById<View>(R.id.nav_featured).performClick()
        shows("精选评书")

        home.findViewById<View>(R.id.nav_recommend).performClick()
        home.supportFragmentManager.fragments.single { it.isVisible }.childFragmentManager.primaryNavigationFragment!!
            .requireView().row(0).findViewById<View>(R.id.module_more_click).performClick()
        shows("每日推荐")
        shows("今日推荐")
        screen.pause().stop().destroy() // Home's player listeners end with it, as the app's do when it closes
    }
}
