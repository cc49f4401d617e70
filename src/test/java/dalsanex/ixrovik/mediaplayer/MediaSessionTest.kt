package dalsanex.ixrovik.mediaplayer

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import dalsanex.ixrovik.elder.mediaplayer.MediaButtonReceiver
import dalsanex.ixrovik.elder.mediaplayer.MediaSessionPlayerControllerCallback
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import ixrovik.dalsanex.mediasupport.MediaSessionManager
import ixrovik.dalsanex.mediasupport.service.MediaSessionBrowserService
import ixrovik.dalsanex.mediasupport.session.DefaultInitMediaSessionCallback
import ixrovik.dalsanex.mediasupport.session.MediaSessionHost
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

@RunWith(RobolectricTestRunner::class)
class MediaSessionTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    // the session host that MainApplication registers once the player screen exists: media
    // buttons go to MediaButtonReceiver, commands to the app's controller callback
    private val host = object : MediaSessionHost {
        val callback = MediaSessionPlayerControllerCallback()
        override fun getComponentName() = ComponentName(app, MediaButtonReceiver::class.java)
        override fun isActive() = true
        override fun getResourceIds() = callback
        override fun getPlaybackController() = callback
        override fun getSessionActivity(): Class<out Activity>? = null
        override fun release() {}
    }

    // J25: after the queue has played to its end, the notification's play action goes through the
    // media button receiver to the browser service, and the session's play plays again; a phone call
    // that rings while an item loads keeps it from starting
    @Test
    fun notificationControlsAndPhoneCall() {
        MediaSessionManager.setProvider(host)
        noQueueToRestore()
        val started = mutableListOf<Any?>()
        val player = AppPlayer(started)
        val service = player.service
        val controller = player.controller
        controller.playList(listOf(chapter(writeWav(folder.root, "1.wav"), 1)), 0)
        runUntil("played to the end") { started.size == 1 && controller.isStopped }

        runUntil("notification offers play") { shadowOf(service).lastForegroundNotification.actions[2].title == "播放" }
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(5, notification.actions.size)
        notification.actions[2].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val buttonIntent = shadowOf(app).nextStartedService
        assertEquals(MediaSessionBrowserService::class.java.name, buttonIntent.component!!.className)
        Robolectric.buildService(MediaSessionBrowserService::class.java, buttonIntent).create().startCommand(0, 1)
        // Robolectric's framework session does not hand the key on to its callback: call the
        // callback that the session carries as the session would for KEYCODE_MEDIA_PLAY
        DefaultInitMediaSessionCallback().createMediaSessionCallback().onPlay()
        runUntil("played again") { started.size == 2 && controller.isStopped }

        controller.changePlayState(1)
        assertTrue(controller.isPreparing)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        shadowOf(Looper.getMainLooper()).idle()
        runUntil("paused by the call") { controller.isStopped && controller.isPlayable }
        assertEquals(2, started.size)
        player.close()
    }
}
