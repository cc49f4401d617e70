package dalsanex.ixrovik.elder.ui.detail

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.detail.BookDetailViewModel
import app.elder.account2.RemoteApi
import app.prefs.SharedPrefs
import com.google.gson.JsonObject
import config.AppInfo
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.detail.model.BookChapter
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.ui.detail.model.ChapterSectionItem
import dalsanex.ixrovik.elder.utils.ChapterSectionUtils
import dalsanex.ixrovik.elder.utils.CollectManager
import dialog.ShareDialog
import http.HttpClients
import http.awaitMain
import app.elder.user.OnItemClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class DetailTest {

    private fun host(): FragmentActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun toastText(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    /** J14: the detail model loads the book from the server: name, state, play count, VIP tag. */
    @Test
    fun detailLoadsTheServersBook() {
        val model = BookDetailViewModel.BookDetailFactory(102).create(BookDetailViewModel::class.java)
        model.loadData()
        awaitMain { model.detailData().value != null }
        val detail: BookDetail = model.detailData().value!!
        assertEquals("三国演义", detail.name)
        assertTrue(detail.isVIPTag())
        assertFalse(detail.isEndState())
        assertEquals(3, detail.sections)
    }

    /** A failed detail answer reaches the page as null (the page then toasts and can be pulled again). */
    @Test
    fun failedDetailIsNull() {
        StubControl.statusNext("/yyting/bookclient/bookDetail.action", 1)
        val model = BookDetailViewModel.BookDetailFactory(103).create(BookDetailViewModel::class.java)
        model.loadData()
        var answered = false
        model.detailData().observeForever { answered = true }
        awaitMain { answered }
        assertEquals(null, model.detailData().value)
    }

    /** J14: the description tab indents each paragraph of the desc. */
    @Test
    fun descriptionTabShowsParagraphs() {
        val activity = host()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, DescriptionFragment.newInstance(0, 105, "隋末群雄并起。<br>瓦岗英雄聚义。")).commitNow()
        val text = activity.findViewById<TextView>(R.id.descTV).text.toString()
        assertTrue(text, text.startsWith("\u3000\u3000隋末群雄并起。"))
        assertTrue(text, text.contains("\u3000\u3000瓦岗英雄聚义。"))
    }

    /** J15: 50 chapters a page; the range picker lists the ranges and reports the tapped page. */
    @Test
    fun chapterPagesAndRangePicker() {
        var pages = mutableListOf<List<BookChapter>>()
        for (page in listOf(2, 3)) {
            RemoteApi.observeChapters(273, 105, page, 0, 0, true).subscribe { pages.add(it) }
            awaitMain { pages.size == page - 1 }
        }
        assertEquals(51, pages[0].first().section)
        assertEquals(50, pages[0].size)
        // chapter 120 is removed (state -2) and dropped
        assertEquals((101..119).toList(), pages[1].map { it.section })

        val sections = ChapterSectionUtils.INSTANCE.buildChapterSections(120)
        assertEquals(listOf(50, 100, 120), sections.map { it.end })
        var picked: ChapterSectionItem? = null
        val dialog = ChapterSelectionDialog(1, sections, OnItemClickListener { _, item -> picked = item })
        dialog.show(host().supportFragmentManager, "sel")
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1000)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(3, picked!!.pageNum)
    }

    /** J16: a user's collect toggles on the server and in the local table. */
    @Test
    fun collectTogglesOnServerAndLocally() {
        val results = mutableListOf<Pair<Boolean, String>>()
        val listener = object : CollectManager.CollectListener {
            override fun onAddCollect(isOk: Boolean, message: String) { results.add(isOk to message) }
            override fun onCancelCollect(isOk: Boolean, message: String) { results.add(isOk to message) }
        }
        val body = HttpClients.post().url(AppInfo.readHost + "/yyting/usercenter/tempToken.action").build().execute()
        SharedPrefs.putString("app_elder_user_info", "token", com.google.gson.Gson().fromJson(body, JsonObject::class.java)["token"].asString)
        SharedPrefs.putString("app_elder_user_info", "account", "13800000000")
        CollectManager.addCollect(0, 101, listener)
        awaitMain { results.size == 1 }
        assertEquals(true to "已收藏", results[0])
        assertTrue(CollectManager.isCollected(0, 101))
        val sent = StubControl.calls("/yyting/bookclient/ClientAddConllection.action").last().asJsonObject
        assertTrue(sent["query"].asJsonObject["list"].asString.contains("\"srcEntityId\":101"))

        CollectManager.cancelCollect(0, 101, listener)
        awaitMain { results.size == 2 }
        assertEquals(true to "已取消收藏", results[1])
        assertFalse(CollectManager.isCollected(0, 101))
    }

    /** J17: with no WeChat app a share tap toasts and closes the sheet. */
    @Test
    fun shareWithoutWechatToasts() {
        val activity = host()
        val dialog = ShareDialog()
        dialog.show(activity.supportFragmentManager, "share")
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        dialog.requireView().findViewById<View>(R.id.wx_layout).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals("未安装微信客户端", toastText())
        assertFalse(dialog.isAdded)
    }
}
