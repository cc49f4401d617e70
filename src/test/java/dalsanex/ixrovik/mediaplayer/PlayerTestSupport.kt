package dalsanex.ixrovik.mediaplayer

import android.os.Looper
import app.playerapi.PlayListener
import app.playerconfig.PlayerEnv
import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile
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

/** Starts the player service; the chapter id of each item it starts playing goes into [started]. */
fun startPlayerService(started: MutableList<Any?>): MediaPlayerService {
    PlayerEnv.getInstance().setPlayListener(object : PlayListener {
        override fun onResolveUrl(index: Int, item: MusicItem<*>?) = 0
        override fun onPlayFailed(item: MusicItem<*>?) {}
        override fun onPlayStart(item: MusicItem<*>?) { started.add(item.chapterId()) }
    })
    return Robolectric.buildService(MediaPlayerService::class.java).create().get()
}
