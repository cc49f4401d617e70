/*
 * Sets up the PandoraEx library with Android logging, a report callback and an enable check, then
 * registers rule sets that map each stage name ("before", "back", "normal") to an action name for
 * chosen modules and API keys. init is the only public entry point. It first initializes PandoraEx
 * from a Builder, then calls each private configure method to register ModuleConfig objects, and
 * finally switches PandoraEx on. Several configure methods reuse one built ModuleConfig by
 * changing its api field (and in one place mode) between registerModule calls, so each later
 * registration keeps every field set before it.
 */
package privacy.report

import android.content.Context
import android.util.Log
import dalsanex.ixrovik.qmethod.pandoraex.api.Callback
import dalsanex.ixrovik.qmethod.pandoraex.api.Constant
import dalsanex.ixrovik.qmethod.pandoraex.api.EnableCheck
import dalsanex.ixrovik.qmethod.pandoraex.api.Logger
import dalsanex.ixrovik.qmethod.pandoraex.api.ModuleConfig
import dalsanex.ixrovik.qmethod.pandoraex.api.PandoraEx
import dalsanex.ixrovik.qmethod.pandoraex.api.ReportStrategy
import dalsanex.ixrovik.qmethod.pandoraex.api.Rule

object PandoraExHelper {
    /**
     * Forwards library log calls to android.util.Log. A null message is dropped without logging
     * anything, and warn is written at error level with the throwable attached.
     */
    private val logger = object : Logger {
        override fun warn(tag: String, msg: String?, tr: Throwable?) {
            msg?.let {
                Log.e(tag, it, tr)
            }
        }

        override fun debug(tag: String, msg: String?) {
            msg?.let {
                Log.d(tag, it)
            }
        }

        override fun error(tag: String, msg: String?) {
            msg?.let {
                Log.e(tag, it)
            }
        }

        override fun info(tag: String, msg: String?) {
            msg?.let {
                Log.i(tag, it)
            }
        }
    }

    /**
     * Receives ReportStrategy values from PandoraEx and only writes them to the debug log; nothing
     * else acts on them.
     */
    private val reportCallback = Callback {
        logReportStrategy(it)
    }

    private val enabledProvider =
        EnableCheck { isEnabled() }

    /**
     * Returns true on every call, so enabledProvider reports the feature as enabled on every
     * check.
     */
    private fun isEnabled(): Boolean {
        return true
    }

    private fun logReportStrategy(strategy: ReportStrategy) {
        Log.d("PandoraExHelper", "report ReportStrategy is $strategy")
    }

    private fun configureAppInfo() {
        // Registered with a module name only and no api key, so these three stage rules are the
        // whole configuration for appinfo.
        val config = ModuleConfig.Builder()
            .module("appinfo")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("ban").build())
            .addRule(Rule.Builder().stage("normal").action("normal").build())
            .build()
        PandoraEx.registerModule(config)
    }

    /**
     * 剪贴板
     */
    private fun configureClipboard() {
        // Unlike appinfo, the back stage here maps to cache_only; these rules also apply to the
        // second clipboard key registered below.
        val config = ModuleConfig.Builder()
            .module("clipboard")
            .api("CM#G_PRI_CLIP_DESC")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("cache_only").build())
            .addRule(Rule.Builder().stage("normal").action("normal").build())
            .build()
        PandoraEx.registerModule(config)
        // The same config is registered again for another API by changing its api name
        config.api = "CM#HAS_PRI_CLIP"
        PandoraEx.registerModule(config)
    }

    /**
     * 定位
     */
    private fun configureLocation() {
        val config = ModuleConfig.Builder()
            .module("location")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("cache_only").build())
            .addRule(Rule.Builder().stage("normal").action("normal").build())
            .build()
        PandoraEx.registerModule(config)
    }

    /**
     * 网络信息
     */
    private fun configureNetwork() {
        val config = ModuleConfig.Builder()
            .module("network")
            .api("BA#G_ADDR")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("ban").build())
            .addRule(Rule.Builder().stage("normal").action("memory").build())
            .build()
        PandoraEx.registerModule(config)
    }

    /**
     * 获取信息
     */
    private fun configureDevice() {
        val config = ModuleConfig.Builder()
            .module("device")
            .api("TM#G_LI_NUM")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("ban").build())
            .addRule(Rule.Builder().stage("normal").action("ban").build())
            .build()
        PandoraEx.registerModule(config)
        // Each following pair of lines swaps the api key on the same object and registers it
        // again, so every key shares the three ban rules built above.
        config.api = "TM#G_SIM_SE_NUM"
        PandoraEx.registerModule(config)
        config.api = "TM#G_UICC_INFO"
        PandoraEx.registerModule(config)
        // From here mode stays 1 for every remaining registration of this object, including the
        // G_SID and G_MID keys. The three keys registered earlier went in before mode was set.
        config.mode = 1
        config.api = "TM#G_IM"
        PandoraEx.registerModule(config)
        config.api = "TM#G_IM#I"
        PandoraEx.registerModule(config)
        config.api = "TM#G_DID"
        PandoraEx.registerModule(config)
        config.api = "TM#G_DID#I"
        PandoraEx.registerModule(config)
        config.mode = 1
        config.api = "TM#G_SID"
        PandoraEx.registerModule(config)
        config.mode = 1
        config.api = "TM#G_MID"
        PandoraEx.registerModule(config)
        config.api = "TM#G_MID#I"
        PandoraEx.registerModule(config)
        // A second object under the network module, whose normal stage maps to cache_only instead
        // of ban; it is shared by this key and the two keys registered after it.
        var config1 = ModuleConfig.Builder()
            .module("network")
            .api("TM#G_DA_NET_TYPE")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("ban").build())
            .addRule(Rule.Builder().stage("normal").action("cache_only").build())
            .build()
        PandoraEx.registerModule(config1)
        config1.api = "WI#G_BSSID"
        PandoraEx.registerModule(config1)
        config1.api = "WI#G_SSID"
        PandoraEx.registerModule(config1)
    }

    /**
     * 硬件id
     */
    private fun configureHardwareIds() {
        // Each of these keys gets its own object. The two network keys ban in all three stages,
        // while the device key below maps every stage to storage.
        val moduleConfigMAC = ModuleConfig.Builder()
            .module("network")
            .api("WI#G_MA_ADDR")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("ban").build())
            .addRule(Rule.Builder().stage("normal").action("ban").build())
            .build()
        PandoraEx.registerModule(moduleConfigMAC)
        val moduleConfigMACList = ModuleConfig.Builder()
            .module("network")
            .api("NI#G_HW_ADDR")
            .addRule(Rule.Builder().stage("before").action("ban").build())
            .addRule(Rule.Builder().stage("back").action("ban").build())
            .addRule(Rule.Builder().stage("normal").action("ban").build())
            .build()
        PandoraEx.registerModule(moduleConfigMACList)
        val moduleConfigCID = ModuleConfig.Builder()
            .module("device")
            .api("SE#G_AID")
            .addRule(Rule.Builder().stage("before").action("storage").build())
            .addRule(Rule.Builder().stage("back").action("storage").build())
            .addRule(Rule.Builder().stage("normal").action("storage").build())
            .build()
        PandoraEx.registerModule(moduleConfigCID)
    }


    fun init(context: Context) {
        // Initialization runs before any module is registered, with debug off, strict on and the
        // library's default config constant.
        PandoraEx.init(
            PandoraEx.Builder(context)
                .logger(logger)
                .callback(reportCallback)
                .enableCheck(enabledProvider)
                .debug(false)
                .strict(true)
                .config(Constant.DefaultConfig.DEFAULT_CONFIG)
        )
        // Modules are registered in the order of these calls, device first and network last. The
        // network module name is used by three of these methods and device by two.
        configureDevice()
        configureHardwareIds()
        configureClipboard()
        configureLocation()
        configureAppInfo()
        configureNetwork()
        // Enabling comes last, after all six configure calls have registered their modules.
        PandoraEx.setEnabled(true)
    }
}
