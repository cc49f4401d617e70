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
        assertEquals("1", OnlineConfigStore.getConfigValue(app, "elder_use_dns_change"))
        assertEquals("24", OnlineConfigStore.getConfigValue(app, "elder_page_cache_valid_time"))
        assertEquals("", OnlineConfigStore.getConfigValue(app, "no_such_key"))
    }
}
