/*
 * Looks up stored strategy items in the strategy database. It can also start a refresh of those
 * items from the server on a background thread.
 */
package app.strategy

import android.content.Context
import base.AppContext
import app.strategy2.StrategyItem
import dalsanex.ixrovik.core.strategy.db.StrategyDBManager

object StrategyRepository {

    fun findStrategy(strategyMark: String): StrategyItem? {
        return StrategyDBManager.getDatabase(AppContext.provide())
            .strategyDao.findByMark(strategyMark)
            .firstOrNull()
    }

    fun findExactStrategy(strategyMark: String): StrategyItem? {
        return StrategyDBManager.getDatabase(AppContext.provide())
            .strategyDao.findByMarkAndMagor(strategyMark, "1")
    }

    fun findStrategiesByTypeAndIp(type: Int, ip: String): List<StrategyItem> {
        return StrategyDBManager.getDatabase(AppContext.provide())
            .strategyDao.findByTypeAndIpPrefix(type, ip)
    }

    fun findStrategiesByMarks(marks: String): List<StrategyItem> {
        // Splits on commas only, so "a,b" becomes ["a", "b"], while "a, b" keeps a leading space
        // in " b".
        val splitMarks = marks.split(",")
        return StrategyDBManager.getDatabase(AppContext.provide())
            .strategyDao.findByMarks(splitMarks)
    }

    fun prefetchStrategies(context: Context) {
        Thread(StrategyUpdater(context)).start()
    }
}
