package dalsanex.ixrovik.elder.ui.classify

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.datacache.MiniDataCache2
import app.jump.PublishJumper
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import dalsanex.ixrovik.elder.ui.stackroom.StackRoomFragment
import dalsanex.ixrovik.elder.ui.rank.RankListFragment
import dalsanex.ixrovik.elder.ui.rank.RankTabFragment
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import http.awaitMain
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import stubserver.StubControl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClassifyRankTest {

    private val labelEntityList = "/yyting/classify/labelEntityList.action"

    /** The database outlives a test: answers cached by earlier tests (an error body too) are dropped. */
    @Before
    fun clearCaches() = AppDataBaseManager.getDatabase().clearAllTables()

    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<HomeActivity>>()

    /** Home's player listeners end with the screens, as they do when the app closes them. */
    @After
    fun reset() {
        RxJavaPlugins.reset()
        screens.forEach { it.pause().stop().destroy() }
    }

    private fun home(intent: Intent = Intent()): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().also { screens.add(it) }.get()

    /** The screen of the current tab's nav host. */
    private fun HomeActivity.page(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Taps the row of a list under [root] that shows [text]. */
    private fun tapRow(root: View, text: String) {
        fun find(v: View): View? = when {
            v is RecyclerView -> (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { text in it.texts() }
                ?.let { row -> (row as? ViewGroup)?.let(::find) ?: row }
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.performClick()
    }

    private fun openedPage(home: HomeActivity, type: Class<out Fragment>): Fragment {
        awaitMain { type.isInstance(home.page()) }
        return home.page()!!
    }

    /** The list page the category pager shows. */
    private fun currentList(classify: Fragment): View {
        awaitMain { classify.childFragmentManager.fragments.any { it is ClassifyListFragment && it.isResumed } }
        return classify.childFragmentManager.fragments.single { it is ClassifyListFragment && it.isResumed }.requireView()
    }

    /** J6: a stack-room label opens its category's list of the server's books; a filter changes the list (newest
     * first); the label pop-up turns to another category. */
    @Test
    fun labelOpensItsCategoryAndAFilterChangesTheList() {
        val home = home()
        val stackRoom = openedPage(home, StackRoomFragment::class.java).requireView()
        awaitMain { "名著" in stackRoom.texts() }
        tapRow(stackRoom, "名著")

        val classify = openedPage(home, ClassifyFragment::class.java)
        val list = currentList(classify)
        awaitMain { "三国演义" in list.texts() }
        assertTrue("西游记" in list.texts())

        tapRow(list, "最新")
        awaitMain { list.texts().indexOf("三国演义") in 0 until list.texts().indexOf("西游记") }
        // the sort id leads ("," then sort, then the membership row's id when the config shows that row, then state)
        assertEquals("10002", StubControl.calls(labelEntityList).last().asJsonObject
            .getAsJsonObject("query").get("labelIds").asString.split(",")[1])

        // the label pop-up: picking 评书 closes it (after its slide) and turns to that category
        classify.requireView().findViewById<View>(R.id.indicator_btn).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        awaitMain { "评书" in popup.contentView.texts() }
        tapRow(popup.contentView, "评书")
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertFalse(popup.isShowing)
        assertEquals(2, classify.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    /** A failed first load of a category shows the error state; a tap on it loads the list again. */
    @Test
    fun failedCategoryListRetries() {
        val home = home()
        openedPage(home, StackRoomFragment::class.java)
        StubControl.failNext(labelEntityList, 500)
        PublishJumper.jump(home, 107)
        val list = currentList(openedPage(home, ClassifyFragment::class.java))
        awaitMain { home.getString(R.string.uistate_error_tip) in list.texts() }
        list.findViewById<View>(R.id.state_content).performClick()
        awaitMain { "西游记" in list.texts() }
    }

    /** A deep link's $labelTypeId=3 arrives as text and still opens that category (评书). */
    @Test
    fun deepLinkLabelOpensItsCategory() {
        val home = home(Intent().putExtra("uri", "lazyelder://open?publishType=107&publishValue=\$labelTypeId=3"))
        val classify = openedPage(home, ClassifyFragment::class.java)
        val list = currentList(classify)
        assertEquals(2, classify.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
        awaitMain { "评书水浒传" in list.texts() }
    }

    /** J7: the members' categories list members' books only, and the banner opens VipActivity. */
    @Test
    fun vipCategoriesAndTheirBannerOpenVip() {
        val home = home()
        openedPage(home, StackRoomFragment::class.java)
        PublishJumper.jump(home, 140)
        val vip = openedPage(home, VipClassifyFragment::class.java)
        val list = currentList(vip)
        awaitMain { "三国演义" in list.texts() }
        assertFalse("西游记" in list.texts())
        assertFalse("会员" in list.texts())
        assertEquals("10009", StubControl.calls(labelEntityList).last().asJsonObject
            .getAsJsonObject("query").get("labelIds").asString.split(",")[2])
        assertFalse("健康" in vip.requireView().texts())

        vip.requireView().findViewById<View>(R.id.vip_ad_layout).performClick()
        assertEquals(VipActivity::class.java.name,
            shadowOf(home).nextStartedActivity.component!!.className)
    }

    /** J11: the first chart and its range show their items after the 1 s wait; another range pages on by referId. */
    @Test
    fun chartRangesShowTheirItemsAndPageOn() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val home = home()
        openedPage(home, StackRoomFragment::class.java)
        PublishJumper.jump(home, 66)
        val rank = openedPage(home, RankTabFragment::class.java)
        awaitMain { rank.childFragmentManager.fragments.any { it is RankListFragment } }
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        val page = rank.requireView()
        awaitMain { "评书水浒传" in page.texts() }
        assertTrue(page.texts().containsAll(listOf("热播榜", "新书榜", "周榜", "总榜")))
        // the chart's first page is cached under its own address
        assertTrue(MiniDataCache2.create("/yyting/rank/rankPage.action?rangeType=0&rankId=1&referId=0&size=20")
            .read(true) != null)

        tapRow(page, "总榜")
        val items = page.findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { items.adapter!!.itemCount == 20 }
        page.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        awaitMain { items.adapter!!.itemCount == 25 }
        val query = StubControl.calls("/yyting/rank/rankPage.action").last().asJsonObject.getAsJsonObject("query")
        assertEquals("3", query.get("rangeType").asString)
        assertEquals("20", query.get("referId").asString)
    }

    /** An empty chart list shows the empty state instead of failing. */
    @Test
    fun emptyChartListShowsEmptyState() {
        MiniDataCache2.create("/yyting/rank/rankTabs.action").write("{\"status\":0,\"data\":{\"rankList\":[]}}")
        val home = home()
        openedPage(home, StackRoomFragment::class.java)
        PublishJumper.jump(home, 66)
        val rank = openedPage(home, RankTabFragment::class.java)
        awaitMain { home.getString(R.string.uistate_empty_tip) in rank.requireView().texts() }
        assertTrue(rank.childFragmentManager.fragments.none { it is RankListFragment })
    }
}
