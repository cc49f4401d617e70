package dalsanex.ixrovik.elder.mediaplayer

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.download.UserAccount
import app.download.dao.AudioDownloadDao
import app.elder.account.Account
import app.prefs.SharedPrefs
import com.google.gson.Gson
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import entity.AuxiliaryRecordEntity
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import dalsanex.ixrovik.mediaplayer.chapterId
import dalsanex.ixrovik.mediaplayer.endEnterTransition
import dalsanex.ixrovik.mediaplayer.noQueueToRestore
import dalsanex.ixrovik.mediaplayer.runUntil
import dalsanex.ixrovik.mediaplayer.AppPlayer
import dalsanex.ixrovik.mediaplayer.AudioGate
import dalsanex.ixrovik.mediaplayer.writeWav
import http.awaitTrue
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class PlayerPluginsTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDataBaseManager.getDatabase()
    private val started = mutableListOf<Any?>()

    private var player: AppPlayer? = null

    private fun startPlayer() = AppPlayer(started).also { player = it }

    private fun network(info: NetworkInfo?) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).apply {
            setActiveNetworkInfo(info)
            setNetworkInfo(ConnectivityManager.TYPE_WIFI, info)
        }
    }

    /** A chapter of book 101 downloaded (flag 10605) into the folder, as the download manager keeps it. */
    private fun download(section: Int): MusicItem<*> {
        val bean = DownloadAudioBean().apply {
            type = 0; parentId = 101; parentName = "西游记"; audioId = 1010000L + section
            audioName = "第${section}回"; audioSection = section; audioPath = folder.root.path
        }
        writeWav(folder.root, "第${section}回.MP3")
        AudioDownloadDao.getInstance(app).insertRecord(bean, 10605, UserAccount.formatUserId(Account.getUserId()))
        return MusicItem("", 2, ResourceChapterItem().apply {
            parentId = 101; parentName = "西游记"; chapterId = bean.audioId; chapterName = bean.audioName; chapterSection = section
        })
    }

    @Before
    fun setUp() = noQueueToRestore()

    @After
    fun tearDown() {
        player?.close()
        // the tables outlive the test: a later player would restore this queue or resume these books
        db.playRecordDao().deleteAll()
        listOf(101L, 103L).mapNotNull { db.syncRecentListenDao().findByEntityAndType(it, 4) }.forEach { db.syncRecentListenDao().delete(it) }
        (1..2).forEach { AudioDownloadDao.getInstance(app).deleteRecord(DownloadAudioBean.createMissionId(0, 101, 1010000L + it)) }
    }

    // J23: offline, downloaded chapters play from their files one after the other; J24: the
    // progress goes to the play record and the recent listens
    @Test
    fun downloadedChaptersPlayOfflineAndTheProgressIsKept() {
        network(null)
        val controller = startPlayer().controller

        controller.playList(listOf(download(1), download(2)), 0)
        runUntil("both played") { started.size == 2 && controller.isStopped }
        assertEquals(listOf<Any?>(1010001L, 1010002L), started)
        assertEquals(folder.root.path + "/第2回.MP3", controller.currentItem.playUrl)
        awaitTrue { db.syncRecentListenDao().findByEntityAndType(101, 4)?.sonId == 1010002L }
        val record = db.playRecordDao().getRecord()!!
        assertEquals(1010002L, Gson().fromJson(record.json, ResourceChapterItem::class.java).chapterId)
    }

    // J24: at the next start (continue-play off) the queue comes back at the saved chapter and
    // waits paused; a tap on the mini player opens the player screen, which plays it from the
    // saved position
    @Test
    fun restoredQueueWaitsThenPlaysFromTheSavedPosition() {
        network(null)
        download(1)
        val saved = download(2)
        writeWav(folder.root, "第2回.MP3", 30000)
        db.playRecordDao().insert(AuxiliaryRecordEntity(2, 15000, 30000, null, Gson().toJson(saved.data), null))
        val player = startPlayer()
        val controller = player.controller
        runUntil("queue restored, paused") { controller.isStopped && controller.isPlayable && PlayQueueHelp.parentNameData.value == "西游记" }
        assertEquals(listOf(2, 1), listOf(controller.playList.size, controller.playIndex))
        assertTrue(started.isEmpty())

        val gate = AudioGate()
        val home = player.home.get()
        home.findViewById<View>(R.id.nav_play_btn).performClick()
        val screen = Robolectric.buildActivity(MediaPlayerActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        try {
            screen.get().endEnterTransition()
            runUntil("saved chapter playing") { controller.isPlaying }
            assertEquals(listOf<Any?>(1010002L), started)
            assertTrue(controller.currentPosition in 15000..16000)
        } finally {
            gate.open()
            screen.pause().stop().destroy()
        }
    }

    // J23: a free book's chapters get their addresses from the server and play one after the
    // other, each reported; past the last one no next page comes and the player says so
    @Test
    fun bookPlaysFromTheServerToItsLastChapter() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val controller = startPlayer().controller

        RadioBookPlayer.playBookChapters(103, 0, null, null)
        runUntil("both chapters played") { started.size == 2 && ShadowToast.getLatestToast() != null }
        assertEquals(listOf<Any?>(1030001L, 1030002L), started)
        assertTrue(controller.currentItem.playUrl.endsWith("/audio/103/2.wav"))
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text
        assertEquals("已经是最后一集", text)
        assertTrue(controller.isStopped)
        awaitTrue { StubControl.calls("/yyting/play/playState.action").any { it.asJsonObject["query"].asJsonObject["id"].asString == "1030001" } }
    }

    // the server refuses the chapter's address: its message is shown and nothing plays
    @Test
    fun refusedAddressShowsTheServersMessage() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val controller = startPlayer().controller
        StubControl.statusNext("/service/gateway/entityPath.action", 1)

        RadioBookPlayer.playBookChapters(103, 0, null, null)
        runUntil("message shown") { ShadowToast.getLatestToast() != null }
        assertEquals("error", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text)
        assertTrue(started.isEmpty() && !controller.isPlaying)
    }

    // with "continue the last listen" on, the restored queue plays by itself at the start
    @Test
    fun continueSettingPlaysTheRestoredQueue() {
        SharedPrefs.putBoolean("app_elder_settings", "setting_play_continue_last", true)
        db.playRecordDao().insert(AuxiliaryRecordEntity(2, 0, 0, null, Gson().toJson(download(1).data), null))
        startPlayer()

        runUntil("restored chapter played") { started == listOf<Any?>(1010001L) }
    }
}
