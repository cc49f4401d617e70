package download

import com.sun.net.httpserver.HttpServer
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.utils.getAudioFile
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import util.PathUtils

@RunWith(RobolectricTestRunner::class)
class DownloadManager2Test {
    private val audio = ByteArray(30000) { (it % 251).toByte() }
    private lateinit var server: HttpServer
    private val io = TestScheduler()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/audio/") { exchange ->
            exchange.sendResponseHeaders(200, audio.size.toLong())
            exchange.responseBody.use { it.write(audio) }
        }
        server.start()
        RxJavaPlugins.setIoSchedulerHandler { io }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        server.stop(0)
    }

    private fun bean(id: Long) = DownloadAudioBean().apply {
        type = 0
        parentId = 7
        parentName = "书"
        audioId = id
        audioName = "第${id}集"
        audioUrl = "http://127.0.0.1:${server.address.port}/audio/$id.wav"
        fileSize = audio.size.toLong()
    }

    /** audio_path/<name>.MP3, or the encrypted name when online config elder_encrypt_download_file says so */
    private fun fileOf(record: DownloadAudioRecord): File {
        assertEquals(PathUtils.getDownloadsPath(), record.audioPath)
        return record.getAudioFile()
    }

    private fun runIo() {
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun missionDownloadsIntoTheDownloadFolderAndTheRecordFinishes() {
        val manager = DownloadManager2.getInstance(MainApplication.getApplication())
        val changes = mutableListOf<Int>()
        manager.downloadChangeData().observeForever { changes += it }
        val flags = mutableListOf<Int>()
        manager.receiveDownloadEvent(bean(1).missionId).subscribe { flags += it.flag }

        manager.add(bean(1)).start()
        runIo()

        val record = manager.getRecord(bean(1).missionId)!!
        assertEquals(DownloadFlag.COMPLETED, record.flag)
        assertArrayEquals(audio, fileOf(record).readBytes())
        assertEquals(DownloadFlag.COMPLETED, flags.last())
        assertTrue(changes.isNotEmpty())
    }

    @Test
    fun pausedMissionResumesAndDeleteRemovesRecordAndFile() {
        val manager = DownloadManager2.getInstance(MainApplication.getApplication())
        val id = bean(2).missionId
        manager.add(bean(2)).start()
        manager.pauseMission(id).subscribe()
        runIo()
        assertEquals(DownloadFlag.PAUSED, manager.getRecord(id)!!.flag)
        val file = fileOf(manager.getRecord(id)!!)
        assertFalse(file.exists())

        manager.startDownload(bean(2)).subscribe()
        runIo()
        assertEquals(DownloadFlag.COMPLETED, manager.getRecord(id)!!.flag)
        assertTrue(file.exists())

        manager.deleteMission(id, true).subscribe()
        assertNull(manager.getRecord(id))
        assertFalse(file.exists())
    }
}
