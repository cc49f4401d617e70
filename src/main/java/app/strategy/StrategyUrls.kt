/*
 * Both endpoint URLs are built once, when the object loads, from the current environment's read
 * host.
 */
package app.strategy

import config.AppInfo

internal object StrategyUrls {
    private val baseHost: String = AppInfo.CURRENT_ENV.readHost

    val strategyUrl: String = baseHost + "/yyting/userclient/ClientGetStrategy.action"
    val allStrategyUrl: String = baseHost + "/yyting/userclient/ClientGetAllStrategy.action"
}
