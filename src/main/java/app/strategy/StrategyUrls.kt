package app.strategy

import config.AppInfo as AppInfo2

internal object StrategyUrls {
    /**
     * Read once, when the object is first used.
     */
    private val baseHost: String = AppInfo2.CURRENT_ENV.readHost

    val strategyUrl: String = baseHost + "/yyting/userclient/ClientGetStrategy.action"
    val allStrategyUrl: String = baseHost + "/yyting/userclient/ClientGetAllStrategy.action"
}
