package dalsanex.ixrovik.mediaplayer

import android.app.Activity
import android.media.AudioTrack
import android.os.Looper
import android.transition.Transition
import app.playerapi.PlayListener
import app.elder.user.UserPrefs
import app.playerapi.PlayerController
import app.playerconfig.PlayerEnv
import app.playerconfig.PlayerHolder
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.time.Duration

/** A short 16-bit mono PCM WAV, which ExoPlayer plays under Robolectric without a codec. */
fun writeWav(dir: File, name: String, millis: Int = 400): File {
    val rate = 8000
    val samples = rate * millis / 1000
    val file = File(dir, name)
    RandomAccessFile(file, "rw").use { f ->
        fun le32(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())
        fun le16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
        f.write("RIFF".toByteArray()); f.write(le32(36 + samples * 2)); f.write("WAVE".toByteArray())
        f.write("fmt ".toByteArray()); f.write(le32(16)); f.write(le16(1)); f.write(le16(1))
        f.write(le32(rate)); f.write(le32(rate * 2)); f.write(le16(2)); f.write(le16(16))
        f.write("data".toByteArray()); f.write(le32(samples * 2)); f.write(ByteArray(samples * 2))
    }
    return file
}

/**
 * Robolectric's audio track as a device's: it takes no more than a tenth of a second ahead of what
 * it has played, and plays only while playing (Robolectric's own counts each write played at once, so a
 * chapter went out before the player was ready). Registered in robolectric.properties.
 */
@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    @field:RealObject
    private lateinit var track: AudioTrack
    private var received = 0
    private var played = 0

    private fun frameBytes() = track.channelCount * 2

    private fun take(write: () -> Int): Int {
        if (received - played >= track.sampleRate / 10 * frameBytes()) return 0
        return write().also { received += it }
    }

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean) =
        take { super.native_write_byte(data, offset, size, format, blocking) }

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean) =
        take { super.native_write_native_bytes(data, position, size, format, blocking) }

    /** What was taken counts played at once, unless the device is held. */
    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING && !held) played = received
        return played / frameBytes()
    }

    @Implementation
    override fun flush() {
        super.flush()
        received = 0
        played = 0
    }

    companion object {
        @Volatile
        var held = false
    }
}

/**
 * While the gate is shut the audio device plays nothing, so a playing player stays playing where
 * it is until [open] (a chapter would play through faster than a test can look at it).
 */
class AudioGate {
    init {
        DeviceAudioTrack.held = true
    }

    fun open() {
        DeviceAudioTrack.held = false
    }
}

/** Moves the clock on in 10 ms steps (the player's threads follow it) until the condition holds. */
fun runUntil(what: String, steps: Int = 30000, condition: () -> Boolean) {
    repeat(steps) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2) // lets the player's own threads take their turn; no result depends on it
    }
    fail("never reached: $what")
}

/** A chapter of a book whose audio is the given file, as a downloaded chapter is queued. */
fun chapter(file: File, id: Long, payType: Int = 0): MusicItem<*> =
    MusicItem(file.path, 2, ResourceChapterItem().apply { chapterId = id; chapterName = "第${id}集"; this.payType = payType })

fun MusicItem<*>?.chapterId() = (this?.data as ResourceChapterItem).chapterId

/**
 * The play record, the settings and the user outlive a test: without this a new player restores
 * the queue that another test left, or plays it by itself.
 */
fun noQueueToRestore() {
    AppDataBaseManager.getDatabase().playRecordDao().deleteAll()
    SharedPrefs.putBoolean("app_elder_settings", "setting_play_continue_last", false)
    UserPrefs.clearUser()
}

/** The host's part: ends the window's enter transition, which Robolectric does not run. */
fun Activity.endEnterTransition() {
    val transition = window.enterTransition ?: return
    ReflectionHelpers.getField<List<Transition.TransitionListener>?>(transition, "mListeners")
        ?.toList()?.forEach { it.onTransitionEnd(transition) }
}

/** The host's part: builds the player service that the app started, as Android would. */
fun buildStartedPlayer(): MediaPlayerService {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // the binding is recorded as a start too
    val intent = generateSequence { app.nextStartedService }.toList().first { it.component?.className == MediaPlayerService::class.java.name }
    return Robolectric.buildService(MediaPlayerService::class.java, intent).create().startCommand(0, 1).get()
}

/**
 * The player as the app starts it: Home joins the player when it is created, and the host builds
 * the service that Home started. The chapter id of each item that starts playing goes into [started].
 */
class AppPlayer(started: MutableList<Any?>? = null) {
    val home: ActivityController<HomeActivity>
    val service: MediaPlayerService
    val controller: PlayerController get() = PlayerHolder.getInstance().controller!!

    init {
        if (started != null) PlayerEnv.getInstance().setPlayListener(object : PlayListener {
            override fun onResolveUrl(index: Int, item: MusicItem<*>?) = 0
            override fun onPlayFailed(item: MusicItem<*>?) {}
            override fun onPlayStart(item: MusicItem<*>?) { started.add(item.chapterId()) }
        })
        PlayerHolder.getInstance().release(RuntimeEnvironment.getApplication(), null) // a binding left by another test
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        service = buildStartedPlayer()
    }

    /** Closes Home and the player, whose singletons outlive the test. */
    fun close() {
        home.pause().stop().destroy()
        service.onDestroy()
        PlayerEnv.getInstance().setPlayListener(null)
        PlayerHolder.getInstance().release(RuntimeEnvironment.getApplication(), null)
    }
}
