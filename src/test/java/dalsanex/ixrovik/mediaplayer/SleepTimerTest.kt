package dalsanex.ixrovik.mediaplayer

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import dalsanex.ixrovik.elder.mediaplayer.RadioBookPlayer
import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import dalsanex.ixrovik.elder.mediaplayer.SleepModePlayHelp
import dalsanex.ixrovik.elder.ui.download.setNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val started = mutableListOf<Any?>()

    private fun startPlayer(): AppPlayer {
        noQueueToRestore()
        return AppPlayer(started)
    }

    @After
    fun tearDown() {
        SleepModePlayHelp.reset()
    }

    // J26: the first minute preset sets an exact alarm 15 minutes on; when it goes off, the
    // receiver stops what is loading and the timer ends, as it does when nothing plays
    @Test
    fun timerStopsPlaybackWhenDue() {
        val player = startPlayer()
        val controller = player.controller
        val before = System.currentTimeMillis()
        SleepModePlayHelp.startTimer(0)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime - 15 * 60_000 in before..System.currentTimeMillis())

        // the alarm is due: AlarmManager sends its broadcast
        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1)), 0)
        assertTrue(controller.isPreparing)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.isStopped)
        assertEquals(SleepMode.MODE_CLOSE, SleepModePlayHelp.modeLiveData.value!!.mode)
        assertNull(alarms.peekNextScheduledAlarm())

        // a timer that comes due while nothing plays ends too
        SleepModePlayHelp.startTimer(0)
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SleepMode.MODE_CLOSE, SleepModePlayHelp.modeLiveData.value!!.mode)
        player.close()
    }

    // J26: the one-chapter preset lets the current chapter of a book end and stops the next one
    // (the chapters' addresses come from the server, so the chain moves on after the end)
    @Test
    fun chapterPresetStopsTheNextChapter() {
        setNetwork(connected = true, wifi = true)
        val player = startPlayer()
        val controller = player.controller
        SleepModePlayHelp.startSection(0)
        RadioBookPlayer.playBookChapters(103, 0, null, null)
        runUntil("first chapter ended") { started.size == 1 && controller.isStopped && SleepModePlayHelp.modeLiveData.value!!.mode == SleepMode.MODE_CLOSE }
        assertEquals(listOf<Any?>(1030001L), started)
        assertEquals(0, controller.playIndex)
        player.close()
    }

    // cancel ends a running timer and its alarm
    @Test
    fun cancelEndsTheTimer() {
        SleepModePlayHelp.startTimer(1)
        SleepModePlayHelp.reset()
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(0L, SleepModePlayHelp.getTimeDeadline())
    }
}
