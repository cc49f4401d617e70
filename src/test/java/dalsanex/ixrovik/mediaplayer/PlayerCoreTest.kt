package dalsanex.ixrovik.mediaplayer

import app.playerconfig.PlayerEnv
import app.playerconfig.PlayerHolder
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import dalsanex.ixrovik.elder.mediaplayer.WIfITipsActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import chapter.ChapterHolder
import com.google.gson.Gson
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import org.robolectric.shadows.ShadowToast
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerCoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() = noQueueToRestore()

    // J23: a queue of downloaded files plays from disk and moves on to the next item at the end;
    // J24: the queue is kept in the play-queue table
    @Test
    fun queuePlaysAndMovesOnAtTheEnd() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val first = writeWav(folder.root, "1.wav")
        val second = writeWav(folder.root, "2.wav")
        val started = mutableListOf<Any?>()
        val service = startPlayerService(started)
        val controller = PlayerHolder.getInstance().controller!!

        controller.playList(listOf(chapter(first, 1), chapter(second, 2)), 0)
        runUntil("second item playing") { controller.isPlaying && controller.playIndex == 1 }
        assertEquals(listOf<Any?>(1L, 2L), started)
        val stored = AppDataBaseManager.getDatabase().openHelper.readableDatabase
            .query("SELECT dataJson FROM t_play_queue ORDER BY _id").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        assertEquals(listOf(1L, 2L), stored.map { Gson().fromJson(it, ResourceChapterItem::class.java).chapterId })
        PlayerEnv.getInstance().setPlayListener(null)
        RxJavaPlugins.reset()
        service.onDestroy()
    }

    // the continue-play limit: at 50 chapters in a row the chain stops the item and the count
    // starts again
    @Test
    fun continuePlayLimitStopsTheItem() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("continue_play_chapters_config", Context.MODE_PRIVATE)
        prefs.edit().putInt("play_chapter_count", 50).commit()
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        val controller = PlayerHolder.getInstance().controller!!

        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1)), 0)
        assertTrue(controller.isStopped && !controller.isPlayable)
        assertEquals(0, prefs.getInt("play_chapter_count", -1))
        service.onDestroy()
    }

    // J23: a downloaded file that does not play shows the player's error message
    @Test
    fun brokenFileShowsTheError() {
        val broken = folder.newFile("broken.wav").apply { writeText("not audio") }
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        val controller = PlayerHolder.getInstance().controller!!

        controller.playList(listOf(chapter(broken, 1)), 0)
        runUntil("error shown") { ShadowToast.getLatestToast() != null }
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_data_type), text)
        assertTrue(!controller.isPlaying)
        service.onDestroy()
    }

    class PaySheet {
        val asked = mutableListOf<ChapterHolder>()

        @Subscribe
        fun onPay(event: ChapterHolder) {
            asked.add(event)
        }
    }

    // the pay gate: a paid chapter without VIP is refused, and the pay sheet is asked for
    @Test
    fun paidChapterIsRefused() {
        val paySheet = PaySheet()
        EventBus.getDefault().register(paySheet)
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        val controller = PlayerHolder.getInstance().controller!!

        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1, payType = 1)), 0)
        assertTrue(controller.isStopped && !controller.isPlayable)
        assertEquals(1, paySheet.asked.size)
        EventBus.getDefault().unregister(paySheet)
        service.onDestroy()
    }

    // J23: on mobile data an http chapter first asks for consent (WIfITipsActivity) and does not load
    @Test
    fun mobileDataAsksForConsent() {
        val app = RuntimeEnvironment.getApplication()
        val mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).apply {
            setActiveNetworkInfo(mobile)
            setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile)
            setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        }
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        val controller = PlayerHolder.getInstance().controller!!

        controller.playList(listOf(MusicItem("http://127.0.0.1/chapter/1.wav", 1, ResourceChapterItem())), 0)
        assertEquals(WIfITipsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(!controller.isPlayable && !controller.isPlaying)
        service.onDestroy()
    }
}
