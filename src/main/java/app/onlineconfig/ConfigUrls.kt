package app.onlineconfig

import config.AppInfo as AppInfo2

object ConfigUrls {
    private val readHost: String = AppInfo2.CURRENT_ENV.readHost
    /**
     * The host is read once, when this object is first accessed.
     */
    private val configUrl = "$readHost/yyting/system/config.action"

    fun getConfigUrl(): String = configUrl
}
