/*
 * Builds the config endpoint URL once from the current environment's read host.
 */
package app.onlineconfig

import config.AppInfo

object ConfigUrls {
    private val readHost: String = AppInfo.CURRENT_ENV.readHost
    private val configUrl = "$readHost/yyting/system/config.action"

    fun getConfigUrl(): String = configUrl
}
