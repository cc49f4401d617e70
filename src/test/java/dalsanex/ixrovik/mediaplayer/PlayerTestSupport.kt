package dalsanex.ixrovik.mediaplayer

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Looper
import app.playerapi.PlayListener
import app.elder.user.UserPrefs
import app.playerconfig.PlayerEnv
import app.prefs.SharedPrefs
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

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
 * Robolectric's audio track takes each write at once and counts it played, so a chapter plays
 * through faster than a test can look at it. While the gate is shut, the player's thread waits at
 * its first write once the track plays: the player stays playing where it is until [open].
 */
class AudioGate : ShadowAudioTrack.OnAudioDataWrittenListener {
    private val opened = CountDownLatch(1)

    init {
        ShadowAudioTrack.addAudioDataListener(this)
    }

    override fun onAudioDataWritten(track: AudioTrack, data: ByteArray, format: AudioFormat) {
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) opened.await(60, TimeUnit.SECONDS)
    }

    fun open() = opened.countDown()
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

/** Starts the player service; the chapter id of each item it starts playing goes into [started]. */
fun startPlayerService(started: MutableList<Any?>): MediaPlayerService {
    PlayerEnv.getInstance().setPlayListener(object : PlayListener {
        override fun onResolveUrl(index: Int, item: MusicItem<*>?) = 0
        override fun onPlayFailed(item: MusicItem<*>?) {}
        override fun onPlayStart(item: MusicItem<*>?) { started.add(item.chapterId()) }
    })
    return Robolectric.buildService(MediaPlayerService::class.java).create().get()
}
