package dalsanex.ixrovik.elder.ui.play

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.view.CustomPlayerSeekBar
import dalsanex.ixrovik.elder.ui.download.setNetwork
import dalsanex.ixrovik.mediaplayer.AppPlayer
import dalsanex.ixrovik.mediaplayer.AudioGate
import dalsanex.ixrovik.mediaplayer.chapter
import dalsanex.ixrovik.mediaplayer.noQueueToRestore
import dalsanex.ixrovik.mediaplayer.writeWav
import dalsanex.ixrovik.mediaplayer.runUntil
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

/** J22 and J27 on the stub server's books. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var player: AppPlayer
    private val screens = mutableListOf<ActivityController<MediaPlayerActivity>>()
    private val controller get() = player.controller

    @Before
    fun setUp() {
        noQueueToRestore()
        player = AppPlayer()
    }

    @After
    fun tearDown() {
        // the progress LiveData is one for the process: a screen left open keeps it active
        screens.forEach { it.pause().stop().destroy() }
        SharedPrefs.putBoolean("app_elder_settings", "setting_play_auto_next", true)
        player.close()
    }

    /** The player opened as the chapter list opens it, on Wi-Fi, with auto-next off: a chapter (a
     *  quarter of a second long) stays when it ends. */
    private fun open(args: android.os.Bundle): MediaPlayerActivity {
        setNetwork(connected = true, wifi = true)
        SharedPrefs.putBoolean("app_elder_settings", "setting_play_auto_next", false)
        return Robolectric.buildActivity(MediaPlayerActivity::class.java,
            Intent(app, MediaPlayerActivity::class.java).putExtras(args)).setup().also { screens.add(it) }.get()
    }

    private fun MediaPlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // J22: a book plays from the chapter asked for; pause, next and previous
    @Test
    fun playsABookAndMovesBetweenChapters() {
        val gate = AudioGate()
        try {
            val player = open(MediaPlayerActivity.buildArgs(101, 0, 1, 1))
            val playPause = player.findViewById<View>(R.id.play_pause_btn)
            runUntil("first chapter playing") { controller.isPlaying && player.text(R.id.chapter_name) == "第1回" && playPause.isSelected }
            assertEquals("西游记", player.text(R.id.book_name))

            playPause.performClick()
            runUntil("paused") { controller.isStopped && !playPause.isSelected }
            player.findViewById<View>(R.id.next_btn).performClick()
            runUntil("second chapter") { player.text(R.id.chapter_name) == "第2回" }
            player.findViewById<View>(R.id.prev_btn).performClick()
            runUntil("first chapter again") { player.text(R.id.chapter_name) == "第1回" }
        } finally {
            gate.open()
        }
    }

    // J22: the seek bar seeks where it is let go, here half way through a 30 s chapter (without
    // the seek the held player stands at its start)
    @Test
    fun seekBarSeeksOnRelease() {
        val gate = AudioGate()
        try {
            controller.playList(listOf(chapter(writeWav(folder.root, "1.wav", 30000), 1)), 0)
            runUntil("playing") { controller.isPlaying && controller.duration == 30000L }
            // the screen reads the progress once when it binds to the player
            val bar = open(MediaPlayerActivity.buildNotPlayArgs()).findViewById<CustomPlayerSeekBar>(R.id.progressSeekBar)
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width / 2f, 1f, 0))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width / 2f, 1f, 0))
            runUntil("seeked") { controller.currentPosition in 15000..16000 }
        } finally {
            gate.open()
        }
    }

    // J27: the chapter sheet lists the book's chapters; a tap opens the player at that chapter
    @Test
    fun chapterSheetOpensTheTappedChapter() {
        val player = open(MediaPlayerActivity.buildArgs(101, 0, 1, 1))
        runUntil("playing") { player.text(R.id.chapter_name) == "第1回" }
        player.findViewById<View>(R.id.play_chapter_list_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = player.supportFragmentManager.findFragmentByTag("ChapterListDialog") as ChapterListDialog
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        runUntil("chapter rows") { rows.measure(0, 0); rows.layout(0, 0, 1080, 1920); rows.adapter?.itemCount == 3 }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(player).nextStartedActivity
        assertEquals(MediaPlayerActivity::class.java.name, next.component!!.className)
        assertEquals(101L, next.getLongExtra("entityId", 0))
        assertEquals(2, next.getIntExtra("section", 0))
    }

    // J22: "change book" on a radio list with one book left gives the code's toast
    @Test
    fun changeBookOnTheLastRadioBookToasts() {
        val player = open(MediaPlayerActivity.buildRadioLabelArgs(12))
        val change = player.findViewById<View>(R.id.change_entity_btn)
        runUntil("radio playing") { player.findViewById<View>(R.id.change_entity_group).visibility == View.VISIBLE && player.text(R.id.book_name) == "养生之道" }
        change.performClick()
        assertEquals("没有下一本啦！", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString())
        assertTrue(change.isClickable)
    }

    // J22: a radio book that the server refuses (status 20) gives way to the radio's next book
    @Test
    fun aRefusedRadioBookGivesWayToTheNext() {
        AppDataBaseManager.getDatabase().clearAllTables() // a book's cached detail would answer first
        StubControl.statusNext("/yyting/bookclient/bookDetail.action", 20)
        val player = open(MediaPlayerActivity.buildRadioLabelArgs(11))
        runUntil("the radio's second book") { player.text(R.id.book_name) == "评书水浒传" }
        assertEquals(104L, (controller.currentItem?.data as ResourceChapterItem).parentId)
    }
}
