package dalsanex.ixrovik.mediaplayer

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import app.playerconfig.PlayerEnv
import app.playerconfig.PlayerHolder
import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import dalsanex.ixrovik.elder.mediaplayer.SleepModePlayHelp
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService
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

    private fun startService(): MediaPlayerService {
        noQueueToRestore()
        return startPlayerService(started)
    }

    @After
    fun tearDown() {
        SleepModePlayHelp.reset()
        PlayerEnv.getInstance().setPlayListener(null)
    }

    // J26: the first minute preset sets an exact alarm 15 minutes on; when it goes off, the
    // receiver stops what is loading and the timer ends
    @Test
    fun timerStopsPlaybackWhenDue() {
        val service = startService()
        val controller = PlayerHolder.getInstance().controller!!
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
        service.onDestroy()
    }

    // J26: the one-chapter preset lets the current chapter end and stops the next one
    @Test
    fun chapterPresetStopsTheNextChapter() {
        val service = startService()
        val controller = PlayerHolder.getInstance().controller!!
        SleepModePlayHelp.startSection(0)
        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1),
            chapter(writeWav(folder.root, "2.wav"), 2)), 0)
        runUntil("first chapter ended") { started.size == 1 && controller.isStopped }
        assertEquals(listOf<Any?>(1L), started)
        assertEquals(SleepMode.MODE_CLOSE, SleepModePlayHelp.modeLiveData.value!!.mode)
        service.onDestroy()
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
