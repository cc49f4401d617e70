package dalsanex.ixrovik.mediaplayer

import dalsanex.ixrovik.mediaplayer.base.MusicItem
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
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
import dalsanex.ixrovik.elder.utils.AppSettings
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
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
        val player = AppPlayer(started)
        val controller = player.controller

        controller.playList(listOf(chapter(first, 1), chapter(second, 2)), 0)
        runUntil("second item playing") { started.size == 2 }
        assertEquals(listOf<Any?>(1L, 2L), started)
        val stored = AppDataBaseManager.getDatabase().openHelper.readableDatabase
            .query("SELECT dataJson FROM t_play_queue ORDER BY _id").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        assertEquals(listOf(1L, 2L), stored.map { Gson().fromJson(it, ResourceChapterItem::class.java).chapterId })
        RxJavaPlugins.reset()
        player.close()
    }

    // the continue-play limit: each chapter that passes counts one, and at 50 in a row the chain
    // stops the next item and the count starts again
    @Test
    fun continuePlayLimitStopsThe51stChapter() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("continue_play_chapters_config", Context.MODE_PRIVATE)
        prefs.edit().putInt("play_chapter_count", 49).commit()
        val started = mutableListOf<Any?>()
        val player = AppPlayer(started)
        val controller = player.controller

        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1), chapter(writeWav(folder.root, "2.wav"), 2)), 0)
        runUntil("stopped at the limit") { started.size == 1 && controller.isStopped && prefs.getInt("play_chapter_count", -1) == 0 }
        assertEquals(listOf<Any?>(1L), started)
        player.close()
    }

    // J23: the headset pulled out pauses only while the player settings' switch is on
    @Test
    fun headsetOutPausesWhileTheSwitchIsOn() {
        val app = RuntimeEnvironment.getApplication()
        val player = AppPlayer()
        val controller = player.controller
        val gate = AudioGate()
        fun headsetOut() {
            app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            shadowOf(Looper.getMainLooper()).idle()
        }
        try {
            controller.playList(listOf(chapter(writeWav(folder.root, "1.wav", 30000), 1)), 0)
            runUntil("playing") { controller.isPlaying }
            headsetOut()
            runUntil("paused") { controller.isStopped }

            AppSettings.putBoolean("setting_play_headset_pause", false)
            controller.changePlayState(1)
            runUntil("playing again") { controller.isPlaying }
            headsetOut()
            assertTrue(controller.isPlaying)
        } finally {
            AppSettings.putBoolean("setting_play_headset_pause", true)
            gate.open()
            player.close()
        }
    }

    // J23: a downloaded file that does not play shows the player's error message
    @Test
    fun brokenFileShowsTheError() {
        val broken = folder.newFile("broken.wav").apply { writeText("not audio") }
        val player = AppPlayer()
        val controller = player.controller

        controller.playList(listOf(chapter(broken, 1)), 0)
        runUntil("error shown") { ShadowToast.getLatestToast() != null }
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_data_type), text)
        assertTrue(!controller.isPlaying)
        player.close()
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
        val player = AppPlayer()
        val controller = player.controller

        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1, payType = 1)), 0)
        assertTrue(controller.isStopped && !controller.isPlayable)
        assertEquals(1, paySheet.asked.size)
        EventBus.getDefault().unregister(paySheet)
        player.close()
    }

    // the pay gate on an auto-advance: the end of a free chapter moves on once, the paid next
    // chapter is refused with one pay sheet, and the player stays paused on the ended chapter
    @Test
    fun refusedAutoAdvanceStaysPausedWithOneSheet() {
        val paySheet = PaySheet()
        EventBus.getDefault().register(paySheet)
        val started = mutableListOf<Any?>()
        val player = AppPlayer(started)
        val controller = player.controller

        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1), chapter(writeWav(folder.root, "2.wav"), 2, payType = 1)), 0)
        runUntil("refused") { paySheet.asked.isNotEmpty() }
        assertTrue(controller.isStopped)
        assertEquals(listOf(0, 1), listOf(controller.playIndex, paySheet.asked.size))
        EventBus.getDefault().unregister(paySheet)
        player.close()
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
        val player = AppPlayer()
        val controller = player.controller

        controller.playList(listOf(MusicItem("http://127.0.0.1/chapter/1.wav", 1, ResourceChapterItem())), 0)
        assertEquals(WIfITipsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(!controller.isPlayable && !controller.isPlaying)
        player.close()
    }
}
