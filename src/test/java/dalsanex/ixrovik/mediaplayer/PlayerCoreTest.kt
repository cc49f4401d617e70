package dalsanex.ixrovik.mediaplayer

import app.playerapi.PlayListener
import app.playerconfig.PlayerEnv
import app.playerconfig.PlayerHolder
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService
import android.content.Context
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import org.robolectric.shadows.ShadowToast
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    // J23: a queue of downloaded files plays from disk and moves on to the next item at the end;
    // J24: the queue is kept in the play-queue table
    @Test
    fun queuePlaysAndMovesOnAtTheEnd() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val first = writeWav(folder.root, "1.wav")
        val second = writeWav(folder.root, "2.wav")
        val started = mutableListOf<Any?>()
        PlayerEnv.getInstance().setPlayListener(object : PlayListener {
            override fun onResolveUrl(index: Int, item: MusicItem<*>?) = 0
            override fun onPlayFailed(item: MusicItem<*>?) {}
            override fun onPlayStart(item: MusicItem<*>?) { started.add(item?.data) }
        })
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        val controller = PlayerHolder.getInstance().controller!!

        controller.playList(listOf(MusicItem(first.path, 2, "1"), MusicItem(second.path, 2, "2")), 0)
        runUntil("second item playing") { controller.isPlaying && controller.playIndex == 1 }
        assertEquals(listOf<Any?>("1", "2"), started)
        val stored = AppDataBaseManager.getDatabase().openHelper.readableDatabase
            .query("SELECT dataJson FROM t_play_queue ORDER BY _id").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        assertEquals(listOf("\"1\"", "\"2\""), stored)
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

        controller.playList(listOf(MusicItem(writeWav(folder.root, "1.wav").path, 2, "1")), 0)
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

        controller.playList(listOf(MusicItem(broken.path, 2, "1")), 0)
        runUntil("error shown") { ShadowToast.getLatestToast() != null }
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_data_type), text)
        assertTrue(!controller.isPlaying)
        service.onDestroy()
    }
}
