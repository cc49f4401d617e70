/*
 * Initialises the DeviceInfoManager singleton, then checks the key and hash lengths it produces.
 * It also checks that the preferences provider and a provider reading the external files folder
 * both load the same key, and that the lr_ file stores it in a form that does not contain the key
 * as written.
 */
package deviceid

import deviceid.PrefsDeviceInfoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceInfoManagerTest {

    @Test
    fun initCollectsAndStoresTheDeviceInfoInPrefsAndAnEncryptedFile() {
        val app = RuntimeEnvironment.getApplication()
        DeviceInfoManager.getInstance().init(null, "")
        val info = DeviceInfoManager.getInstance().deviceInfo
        assertEquals(8, info.key.length)
        assertEquals(32, info.deviceMd5.length)
        assertEquals(info.key, PrefsDeviceInfoProvider().loadDeviceInfo(app).key)
        val file = app.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.startsWith("lr_") }
        // The key must not appear as plain text in the file, yet the file provider still recovers
        // it.
        assertFalse(file.readText().contains(info.key))
        assertEquals(info.key, FileDeviceInfoProvider(app.getExternalFilesDir(null)!!.path + "/").loadDeviceInfo(app).key)
        assertTrue(info.nowTime > 0)
    }
}
