/*
 * Exercises chapter downloads of books 101 and 105 on the stub server: batch download from a
 * detail's chapter tab and the checks that refuse it, one chapter's download icon, the downloading
 * list, the downloaded list with offline playback, and a download kept after membership ends. One
 * TestScheduler stands in for both RxJava's io and computation schedulers, and runUntil moves it
 * forward a second at a time while draining the main looper, so page loads and transfers finish in
 * steps the test controls. DownloadManager2 is a shared instance that outlives tests, so setUp
 * stops every mission and deletes book 101's three, and tests delete what they add. Helpers build
 * mission ids and beans as the app does, and open a chapter tab from a fetched BookDetail.
 */
package dalsanex.ixrovik.elder.ui.download

import android.Manifest
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.elder.account2.RemoteApi
import app.elder.user.UserPrefs
import app.onlineconfig.OnlineConfigStore
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.ResourceDetailCache
import dalsanex.ixrovik.elder.ui.detail.BookChapterFragment
import dalsanex.ixrovik.elder.ui.detail.model.BookDetail
import dalsanex.ixrovik.elder.ui.user.closeAll
import dalsanex.ixrovik.elder.ui.user.home.UserDownloadFragment
import dalsanex.ixrovik.elder.ui.user.host
import dalsanex.ixrovik.elder.ui.user.login
import dalsanex.ixrovik.elder.utils.getAudioFile
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import dalsanex.ixrovik.mediaplayer.AppPlayer
import dalsanex.ixrovik.mediaplayer.AudioGate
import download.DownloadManager2
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.StubControl
import unnamed.getUserInfo
import java.util.concurrent.TimeUnit

/** J18-J21 on book 101 of the stub server (three free chapters) and J21 on 105 too, J38 on book 105 (members-only chapters from the 6th). */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    /**
     * Pages and transfers scheduled on io or computation run only when runUntil advances this
     * clock.
     */
    private val io = TestScheduler()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks getInstance for the shared manager.
     */
    private val manager get() = DownloadManager2.getInstance(app)

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setComputationSchedulerHandler { io }
        // subscribe() starts the returned stream; nothing is stopped without it.
        manager.stopAll().subscribe()
        // the manager and its store outlive a test: no chapter of book 101 is left from another
        (1..3).forEach { manager.deleteMission(missionId(it), true).subscribe() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each test starts online on Wi-Fi; batchChecksRefuseInOrder switches these off one check
        // at a time.
        setNetwork(connected = true, wifi = true)
        UserPrefs.clearUser() // a VIP left by another test has no download quota to check
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Runs the io work (pages, transfers) and the main thread's posts until the condition holds. */
    private fun runUntil(what: String, done: () -> Boolean) {
        // At most 300 rounds of one scheduler second each; the 10 ms sleep gives work on real
        // threads time to finish before the next check.
        repeat(300) {
            io.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("never reached: $what")
    }

    /**
     * Section 2 gives mission id createMissionId(0, 101, 1010002), the same id the app builds for
     * that chapter.
     */
    private fun missionId(section: Int) = DownloadAudioBean.createMissionId(0, 101, 1010000L + section)

    /**
     * The bean is filled as the chapter tab would fill it, so manager.add can queue a chapter of
     * book 101 without the UI.
     */
    private fun chapter(section: Int) = DownloadAudioBean().apply {
        type = 0; parentId = 101; parentName = "西游记"; audioId = 1010000L + section; audioSection = section
        audioName = "第${section}回"; audioUrl = "${StubControl.host()}/audio/101/$section.wav"
    }

    /**
     * dialog!! fails with a null pointer when no dialog has been shown.
     */
    private fun message(dialog: Dialog?) = dialog!!.findViewById<TextView>(R.id.dialog_message).text.toString()

    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    /**
     * measure(0, 0) is UNSPECIFIED; the 1080×1920 layout makes the list bind its visible rows.
     */
    private fun list(root: View): RecyclerView = root.findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(0, 0); layout(0, 0, 1080, 1920)
    }

    /** The detail's chapter tab of a book (101 by default), its rows shown. */
    private fun chapterTab(book: Long = 101, rows: Int = 3): BookChapterFragment {
        var detail: BookDetail? = null
        // The fragment needs a BookDetail to be built, so it is fetched first and runUntil drives
        // the request to completion.
        RemoteApi.observeBookDetail(273, book).subscribe { detail = it }
        runUntil("detail") { detail != null }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = BookChapterFragment.newInstance(book, detail!!)
        // commitNow adds the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // rows is how many chapters the first page shows: 3 for book 101, 50 for book 105.
        runUntil("chapter rows") { list(fragment.requireView()).adapter?.itemCount == rows }
        return fragment
    }

    /** "批量下载", then the sheet's download button with the current page ticked. */
    private fun batchDownload(fragment: BookChapterFragment) {
        fragment.requireView().findViewById<View>(R.id.downloadLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet has to open (the !! fails otherwise), even in the cases where a check then
        // refuses the download.
        val sheet = fragment.childFragmentManager.findFragmentByTag("downloadSelectionFragment")!!
        sheet.requireView().findViewById<View>(R.id.downloadBtn).performClick()
        // Idling runs the toast or dialog that the download button posts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // J18: the book's free chapters are queued and fetched from the server; the quota counts them
    @Test
    fun batchDownloadFetchesTheFreeChapters() {
        SharedPrefs.putInt("app_elder_preferences", "download_max_count", 100)
        batchDownload(chapterTab())
        runUntil("three chapters done") { (1..3).all { manager.getRecord(missionId(it))?.flag == DownloadFlag.COMPLETED } }
        assertTrue((1..3).all { manager.getRecord(missionId(it))!!.getAudioFile().exists() })
        // Three chapters were counted against the quota: 100 − 3 = 97.
        assertEquals(97, SharedPrefs.getInt2("app_elder_preferences", "download_max_count", 100))
    }

    // J18: the checks refuse in order: network, Wi-Fi only, the non-VIP daily quota, the book's flag
    @Test
    fun batchChecksRefuseInOrder() {
        val fragment = chapterTab()
        setNetwork(connected = false, wifi = false)
        batchDownload(fragment)
        // With no network the refusal is a toast, not a dialog.
        assertEquals("当前无网络，请检查网络连接", toastText())

        setNetwork(connected = true, wifi = false)
        batchDownload(fragment)
        // Online without Wi-Fi, the Wi-Fi-only dialog is shown.
        assertEquals(app.getString(R.string.dialog_download_only_wifi_tip), message(ShadowDialog.getLatestDialog()))

        setNetwork(connected = true, wifi = true)
        // With a quota of zero the non-VIP daily limit refuses.
        SharedPrefs.putInt("app_elder_preferences", "download_max_count", 0)
        batchDownload(fragment)
        assertEquals(app.getString(R.string.dialog_download_max_count_tip), message(ShadowDialog.getLatestDialog()))

        SharedPrefs.putInt("app_elder_preferences", "download_max_count", 100)
        // A cached detail that flags book 101 as not downloadable; every earlier check now passes,
        // so this is the refusal reached.
        AppDataBaseManager.getDatabase().resourceDetailDao().insert(ResourceDetailCache(0, 101,
            """{"status":0,"data":{"bookDetail":{"id":101,"isDown":1}}}""", 1))
        batchDownload(fragment)
        assertEquals(app.getString(R.string.dialog_download_can_not_down), message(ShadowDialog.getLatestDialog()))
        // No mission was queued for the refused book.
        assertNull(manager.getRecord(missionId(1)))
    }

    // J19: a chapter's icon downloads it, then offers to delete it
    @Test
    fun chapterIconDownloadsThenDeletes() {
        val row = list(chapterTab().requireView()).findViewHolderForAdapterPosition(0)!!.itemView
        val icon = row.findViewById<View>(R.id.downloadIconStateVIew)
        val image = icon.findViewById<ImageView>(R.id.downloadIconTV)
        icon.performClick()
        runUntil("chapter done") { manager.getRecord(missionId(1))?.flag == DownloadFlag.COMPLETED }
        // Once the chapter is downloaded, the same icon shows the delete image.
        assertEquals(R.drawable.icon_delete_catalogue, shadowOf(image.drawable).createdFromResId)
        // The file is taken before deletion so its removal can be checked afterwards.
        val file = manager.getRecord(missionId(1))!!.getAudioFile()

        icon.performClick()
        // The second tap asks for confirmation, and the left button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_left).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(manager.getRecord(missionId(1)))
        assertFalse(file.exists())
        // The icon goes back to the download image.
        assertEquals(R.drawable.icon_download_catalogue, shadowOf(image.drawable).createdFromResId)
    }

    // J20: paused chapters are listed with their count; "全部开始" starts them all; a row is deleted
    @Test
    fun downloadingListStartsAllAndDeletesARow() {
        for (section in 1..3) {
            // Each chapter is started and then paused, so the list shows three paused missions.
            manager.add(chapter(section)).start()
            manager.pauseMission(missionId(section)).subscribe()
        }
        val activity = Robolectric.buildActivity(DownloadingListActivity::class.java).setup().get()
        val rows = list(activity.findViewById(R.id.root_layout))
        runUntil("rows") { rows.adapter?.itemCount == 3 }
        assertEquals("正在下载(3)", activity.findViewById<TextView>(R.id.title_tv).text.toString())
        val toggle = activity.findViewById<TextView>(R.id.downloadStateTV)
        // With every mission paused, the toggle offers to start them all.
        assertEquals("全部开始", toggle.text.toString())

        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delIV).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_left).performClick()
        runUntil("row deleted") { rows.adapter?.itemCount == 2 }
        // The first row is section 1, and deleting it removes its record.
        assertNull(manager.getRecord(missionId(1)))

        activity.findViewById<View>(R.id.downloadLayout).performClick()
        runUntil("all done") { (2..3).all { manager.getRecord(missionId(it))?.flag == DownloadFlag.COMPLETED } }
        // Completed missions leave the downloading list, so it empties.
        runUntil("list empty") { rows.adapter?.itemCount == 0 }
    }

    // J21 from My > 我的下载: two books' first chapters, both 第1回, are two files; a book's row opens
    // its downloaded chapters, one plays offline from its own file, and deleting it leaves the other's;
    // the chapter after it then plays its own file
    @Test
    fun myDownloadsOpenABookWhoseChapterPlaysFromItsOwnFile() {
        // Book 105's first chapter has the same section and title as book 101's, yet it must get a
        // file of its own.
        val other = DownloadAudioBean().apply {
            type = 0; parentId = 105; parentName = "隋唐演义"; audioId = 1050001L; audioSection = 1
            audioName = "第1回"; audioUrl = "${StubControl.host()}/audio/105/1.wav"
        }
        // the config as the start syncs it (the server asks for plain files); the store's cached
        // preferences outlive Robolectric's reset between tests
        ReflectionHelpers.setField(OnlineConfigStore, "prefs", null)
        OnlineConfigStore.fetchConfigAsync(app)
        // Waiting for the synced value makes the downloads below start with it in place.
        runUntil("config") { OnlineConfigStore.getConfigValue(app, "elder_encrypt_download_file") == "0" }
        manager.add(chapter(1)).start()
        manager.add(chapter(2)).start()
        manager.add(other).start()
        runUntil("downloaded") { listOf(missionId(1), missionId(2), other.missionId).all { manager.getRecord(it)?.flag == DownloadFlag.COMPLETED } }
        val file = manager.getRecord(missionId(1))!!.getAudioFile()
        val otherFile = manager.getRecord(other.missionId)!!.getAudioFile()
        assertNotEquals(file, otherFile)
        // From here the work runs on RxJava's default schedulers; runUntil still advances io, but
        // its waits now rest on real time and the main-looper idles.
        RxJavaPlugins.reset()
        val player = AppPlayer()
        // Offline, the chapter can only play from its downloaded file.
        setNetwork(connected = false, wifi = false)

        val page = UserDownloadFragment()
        val my = host(page)
        val books = list(page.requireView())
        // One row per book: 101 and 105.
        runUntil("books") { books.adapter?.itemCount == 2 }
        (0..1).map { books.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.nameTV).text == "西游记" }.performClick()
        // The intent the book row started opens the downloaded list.
        val activity = Robolectric.buildActivity(DownloadedListActivity::class.java, shadowOf(my).nextStartedActivity).setup().get()
        val rows = list(activity.findViewById(R.id.fragment_container))
        // Book 101's two downloaded chapters, 1 and 2.
        runUntil("rows") { rows.adapter?.itemCount == 2 }
        val gate = AudioGate() // the first chapter stays the current one
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The current item's URL is the local file path of chapter 1.
        dalsanex.ixrovik.mediaplayer.runUntil("queued from the file") { player.controller.currentItem?.playUrl == file.path }

        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delIV).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_left).performClick()
        runUntil("row gone") { rows.adapter?.itemCount == 1 }
        assertNull(manager.getRecord(missionId(1)))
        assertFalse(file.exists())
        // Deleting book 101's chapter 1 leaves book 105's 第1回 and its file in place.
        assertTrue(otherFile.exists() && manager.getRecord(other.missionId) != null)
        // Row 0 is now chapter 2, which plays from its own file.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val second = manager.getRecord(missionId(2))!!.getAudioFile().path
        dalsanex.ixrovik.mediaplayer.runUntil("the second chapter from its file") { player.controller.currentItem?.playUrl == second }
        gate.open()
        // The manager outlives the test, so the remaining missions are deleted and the screens and
        // player closed.
        manager.deleteMission(other.missionId, true).subscribe()
        manager.deleteMission(missionId(2), true).subscribe()
        closeAll()
        player.close()
    }

    // J38: a member's (a test gave trial days) members-only chapter of book 105, downloaded, then
    // tapped once the membership ended, opens the purchase sheet
    @Test
    fun endedMembersDownloadOpensThePurchaseSheet() {
        // Trial days given before login make the new account a member.
        StubControl.giveTrialDays(3)
        login("13900000038")
        // Position 5 is the sixth chapter of book 105, the first members-only one.
        val row = list(chapterTab(105, 50).requireView()).findViewHolderForAdapterPosition(5)!!.itemView
        row.findViewById<View>(R.id.downloadIconStateVIew).performClick()
        // The mission id built from book 105 and audio 1050006 for that chapter.
        val mission = DownloadAudioBean.createMissionId(0, 105, 1050006L)
        runUntil("members-only chapter done") { manager.getRecord(mission)?.flag == DownloadFlag.COMPLETED }

        StubControl.endMembership(UserPrefs.getToken()!!)
        // Fetching the user info again brings the ended membership into the local user state.
        RemoteApi.getUserInfo().subscribe()
        runUntil("membership ended") { !UserPrefs.isVipActive() }
        val screen = Robolectric.buildActivity(DownloadedListActivity::class.java,
            DownloadedListActivity.newIntent(app, 105, "隋唐演义")).setup()
        val rows = list(screen.get().findViewById(R.id.fragment_container))
        runUntil("row") { rows.adapter?.itemCount == 1 }
        // Tapping the downloaded members-only chapter once the membership has ended opens the
        // purchase sheet and toasts.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = screen.get().supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        runUntil("purchase sheet") { page.childFragmentManager.findFragmentByTag("VipDailogFragment") != null }
        assertEquals("您的会员已过期，续费后才能继续收听", toastText())
        screen.pause().stop().destroy()
        // The screen is destroyed and the member logged out, since both would otherwise reach
        // later tests.
        UserPrefs.clearUser()
    }
}
