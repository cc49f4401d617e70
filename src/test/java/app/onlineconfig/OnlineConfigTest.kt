package app.onlineconfig

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineConfigTest {

    @Test
    fun fetchStoresTheServerListAndMissingKeysReadEmpty() {
        val app = RuntimeEnvironment.getApplication()
        ConfigSyncTask(app).run()
        // OnlineConfigStore keeps the preferences of the first application of the test JVM, so read this one's file.
        val stored = app.getSharedPreferences("app_elder_online_config", 0)
        assertEquals("1", stored.getString("elder_use_dns_change", ""))
        assertEquals("24", stored.getString("elder_page_cache_valid_time", ""))
        assertEquals("", OnlineConfigStore.getConfigValue(app, "no_such_key"))
    }
}
