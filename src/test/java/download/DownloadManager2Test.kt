/*
 * Runs the process-wide DownloadManager2 against chapter audio that the stub server serves. The io
 * and computation schedulers are swapped for one TestScheduler, so nothing transfers until runIo
 * moves its clock; the main looper is idled after each step to deliver posts. The tests cover a
 * plain download, pause then resume then delete, and a 401 that makes the manager fetch a fresh
 * address from entityPath and retry.
 */
package download

import android.os.Looper
import app.strategy2.StrategyItem
import dalsanex.ixrovik.core.strategy.db.StrategyDBManager
import dalsanex.ixrovik.dns.DnsManager
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.utils.getAudioFile
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import dalsanex.ixrovik.lib.download.entity.DownloadFlag
import dns2.configure
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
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
import stubserver.StubControl
import util.PathUtils

/** DownloadManager2 as its callers use it, on chapter audio of the stub server (book 102). */
@RunWith(RobolectricTestRunner::class)
class DownloadManager2Test {
    /**
     * Both scheduler kinds share this one, so transfers and retry timers run only when
     * advanceTimeBy is called.
     */
    private val io = TestScheduler()
    /**
     * A getter, so each use asks getInstance again rather than holding a copy.
     */
    private val manager get() = DownloadManager2.getInstance(MainApplication.getApplication())

    @Before
    fun setUp() {
        // Installed before stopAll, so even that clean-up is scheduled on the test scheduler.
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setComputationSchedulerHandler { io }
        // the manager lives as long as the process: no mission of an earlier test keeps a slot
        manager.stopAll().subscribe()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Builds a new bean on each call, and the tests look records up by chapter(n).missionId, so
     * the same section must give the same mission. For example, section 3 gives audioId 1023.
     */
    private fun chapter(section: Int) = DownloadAudioBean().apply {
        type = 0
        parentId = 102
        parentName = "三国演义"
        audioId = 1020L + section
        audioSection = section
        audioName = "第${section}回"
        audioUrl = "${StubControl.host()}/audio/102/$section.wav"
    }

    /** The io work (transfers, the retry's timer) runs here, then the main thread's posts. */
    private fun runIo() {
        // Several rounds are needed because io work can post to the main thread, which may
        // schedule more io work, as a retry does.
        repeat(3) {
            io.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** audio_path (the book's folder)/<name>.MP3, or the encrypted name when online config elder_encrypt_download_file says so */
    private fun fileOf(record: DownloadAudioRecord): File {
        // For these beans the folder ends in /0_102: type, an underscore, then parentId.
        assertEquals("${PathUtils.getDownloadsPath()}/${record.type}_${record.parentId}", record.audioPath)
        return record.getAudioFile()
    }

    @Test
    fun missionDownloadsIntoTheDownloadFolderAndTheRecordFinishes() {
        val changes = mutableListOf<Int>()
        manager.downloadChangeData().observeForever { changes += it }
        val flags = mutableListOf<Int>()
        manager.receiveDownloadEvent(chapter(1).missionId).subscribe { flags += it.flag }

        manager.add(chapter(1)).start()
        runIo()

        val record = manager.getRecord(chapter(1).missionId)!!
        assertEquals(DownloadFlag.COMPLETED, record.flag)
        // The expected bytes are fetched straight from the stub URL.
        assertArrayEquals(URL(chapter(1).audioUrl).readBytes(), fileOf(record).readBytes())
        assertEquals(DownloadFlag.COMPLETED, flags.last())
        assertTrue(changes.isNotEmpty())
    }

    @Test
    fun pausedMissionResumesAndDeleteRemovesRecordAndFile() {
        val id = chapter(2).missionId
        manager.add(chapter(2)).start()
        manager.pauseMission(id).subscribe()
        runIo()
        assertEquals(DownloadFlag.PAUSED, manager.getRecord(id)!!.flag)
        val file = fileOf(manager.getRecord(id)!!)
        // The pause came before any io step ran, so nothing has been written.
        assertFalse(file.exists())

        manager.startDownload(chapter(2)).subscribe()
        runIo()
        assertEquals(DownloadFlag.COMPLETED, manager.getRecord(id)!!.flag)
        assertTrue(file.exists())

        // With true, the delete removes the file as well as the record.
        manager.deleteMission(id, true).subscribe()
        assertNull(manager.getRecord(id))
        assertFalse(file.exists())
    }

    @Test
    fun expiredUrlIsRefreshedThroughTheEntityPathServiceAndRetried() {
        val app = MainApplication.getApplication()
        // the DNS fallback knows the stub's host (a backup strategy for it): the retry has one try
        val host = StubControl.host().removePrefix("http://")
        // A backup strategy for the stub's own host gives the DNS fallback one address to retry
        // on.
        StrategyDBManager.getDatabase(app).strategyDao
            .insertAll(listOf(StrategyItem(0, "resbackup_$host", "备用地址", host, 0.0, 5, 0)))
        DnsManager.configure(true)
        val expired = chapter(3)
        // The stub answers the next request for this path with 401, which triggers the address
        // refresh.
        StubControl.failNext("/audio/102/3.wav", 401)

        manager.add(expired).start()
        runIo()

        // The entityId may arrive in the form body or in the query, so whichever holds it is used,
        // then only requests for book 102 are kept.
        val asked = StubControl.calls("/service/gateway/entityPath.action")
            .map { call -> call.asJsonObject.getAsJsonObject("form").takeIf { it.has("entityId") } ?: call.asJsonObject.getAsJsonObject("query") }
            .filter { it.get("entityId").asString == "102" }
        assertEquals(1, asked.size)
        assertEquals(expired.audioUrl, asked[0].get("lastPath").asString)
        // The refresh asks only for the failed section.
        assertEquals("[3]", asked[0].get("sections").asString)
        val record = manager.getRecord(expired.missionId)!!
        assertEquals(DownloadFlag.COMPLETED, record.flag)
        assertTrue(fileOf(record).exists())
    }
}
