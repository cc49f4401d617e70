/*
 * Runs the strategy sync against the stub server and checks the lookups on the stored table. It
 * also checks that a second sync within the hour is skipped.
 */
package app.strategy

import android.content.Context
import dalsanex.ixrovik.core.strategy.db.StrategyDBManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class StrategySyncTest {

    private val app = RuntimeEnvironment.getApplication()
    private val strategyPath = "/yyting/userclient/ClientGetStrategy.action"

    @Test
    fun syncStoresStrategiesAndLookupsAnswerFromTheTable() {
        // the table outlives a test: another test's rows would answer too
        StrategyDBManager.getDatabase(app).clearAllTables()
        StrategyUpdater(app).run()
        // findStrategy returns the synced row for logWriteUpload; an unknown mark gives null.
        assertEquals("3", StrategyRepository.findStrategy("logWriteUpload")!!.incDecValue)
        // the type 1 copy is the major row
        assertEquals(1, StrategyRepository.findExactStrategy("uploadSizeLimit")!!.strategyMagor)
        // The type 5 prefix lookup matches only the one mark that begins with resbackup_.
        assertEquals(setOf("resbackup_res.listen.example"), StrategyRepository.findStrategiesByTypeAndIp(5, "resbackup_").map { it.strategyMark }.toSet())
        assertNull(StrategyRepository.findStrategy("no_such_mark"))
    }

    @Test
    fun syncRunsAtMostOncePerHour() {
        StrategyUpdater(app).run()
        val calls = StubControl.calls(strategyPath).size()
        StrategyUpdater(app).run()
        // A second run right away makes no request.
        assertEquals(calls, StubControl.calls(strategyPath).size())
        // the last sync an hour back: the next run asks again
        val prefs = app.getSharedPreferences("app_elder_strategy", Context.MODE_PRIVATE)
        // Lowering the stored sync version by one makes the next run treat the last sync as stale.
        prefs.edit().putLong("last_update_strategy_date_version", prefs.getLong("last_update_strategy_date_version", 0) - 1).commit()
        StrategyUpdater(app).run()
        assertEquals(calls + 1, StubControl.calls(strategyPath).size())
    }
}
