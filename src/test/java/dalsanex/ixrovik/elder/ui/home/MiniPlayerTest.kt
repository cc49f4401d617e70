/*
 * Checks the Home bottom bar's play button against a live player. A queue of one generated
 * 30-second WAV chapter is started, then a tap must start MediaPlayerActivity and a long press
 * must stop playback. The AudioGate is opened and the player closed in finally, even when an
 * assertion fails.
 */
package dalsanex.ixrovik.elder.ui.home

import android.widget.ImageView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.mediaplayer.AppPlayer
import dalsanex.ixrovik.mediaplayer.AudioGate
import dalsanex.ixrovik.mediaplayer.chapter
import dalsanex.ixrovik.mediaplayer.noQueueToRestore
import dalsanex.ixrovik.mediaplayer.runUntil
import dalsanex.ixrovik.mediaplayer.writeWav
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The mini player in Home's bottom bar. */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerTest {
    @get:Rule
    val folder = TemporaryFolder()

    // with a queue playing, a tap on the mini player opens the player screen; a long press pauses
    @Test
    fun tapOpensThePlayerAndLongPressPauses() {
        // Called before the AppPlayer is created, ahead of the queue played below.
        noQueueToRestore()
        val player = AppPlayer()
        val controller = player.controller
        val gate = AudioGate()
        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav", 30000), 1)), 0)
        // Waits for real playback before Home is read, so the button acts on a playing queue.
        runUntil("playing") { controller.isPlaying }
        val home = player.home.get()
        try {
            val button = home.findViewById<ImageView>(R.id.nav_play_btn)
            button.performClick()
            assertEquals(MediaPlayerActivity::class.java.name,
                shadowOf(home).nextStartedActivity.component!!.className)
            button.performLongClick()
            // The long press goes to the same button; the test polls controller.isStopped until it
            // turns true.
            runUntil("paused") { controller.isStopped }
        } finally {
            gate.open()
            player.close()
        }
    }
}
