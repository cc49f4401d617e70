/*
 * Runs StrategyUpdater against cleared strategy preferences, then checks what DnsManager derives
 * from the loaded strategies once fallback is switched on. It checks the backup address count for
 * a URL, that the first pick rewrites the host to res1 or res2, and the group rule for the player.
 * With fallback switched off, no addresses remain.
 */
package dns2

import app.strategy.StrategyUpdater
import dalsanex.ixrovik.dns.DnsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DnsFallbackTest {

    private val url = "http://res.listen.example/audio/1.mp3"

    @Test
    fun backupHostsAndRulesComeFromTheStrategies() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("app_elder_strategy", 0).edit().clear().commit()
        StrategyUpdater(app).run()

        DnsManager.configure(true)
        assertEquals(3, DnsManager.getDnsCount(url))
        val picked = DnsManager.pickDns(url, 0)!!.address
        // The picked address is the failure message, so a mismatch shows what was picked.
        assertTrue(picked, Regex("http://res[12]\\.listen\\.example/audio/1\\.mp3").matches(picked))
        // resha_player_success "1": the player may not use group 1
        assertTrue(DnsManager.isAllowed(0, 1))
        assertFalse(DnsManager.isAllowed(1, 1))

        DnsManager.configure(false)
        assertEquals(0, DnsManager.getDnsCount(url))
    }
}
