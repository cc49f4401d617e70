/*
 * Refreshes the local strategy table from the server at most once per time version. It fetches the
 * type-1 strategies and finds which types changed compared with the stored rows. All items of the
 * changed types come back in one request and replace the old ones; then the type-1 rows themselves
 * are replaced. An AndroidVersion entry triggers an upgrade broadcast. The time version is saved
 * only when no request failed, so an aborted run is retried on the next call.
 */
package app.strategy

import com.google.gson.reflect.TypeToken
import android.content.Context
import android.content.Intent
import http.HttpClients
import app.strategy2.StrategyItem
import app.util.ImageUtils
import dalsanex.ixrovik.core.strategy.db.StrategyDBManager
import dalsanex.ixrovik.core.strategy.model.DataResult
import util.json.JsonConverter

internal class StrategyUpdater(context: Context) : Runnable {
    companion object {
        private const val KEY_STRATEGY_LAST_UPDATE_DATE = "last_update_strategy_date_version"
    }

    private val context: Context = context
    private val preferences = context.getSharedPreferences("app_elder_strategy", Context.MODE_PRIVATE)

    override fun run() {
        val lastUpdateTime = preferences.getLong(KEY_STRATEGY_LAST_UPDATE_DATE, 0)
        // One hour in milliseconds goes to ImageUtils.getTimeVersion. The result is compared with
        // the last update value and later stored as the new one.
        val now = ImageUtils.getTimeVersion(60 * 60 * 1000L)

        // Already updated for this period
        if (lastUpdateTime == now) {
            return
        }

        val listDataResult = fetchStrategiesByType(1)
        // Returning here skips saving the time version, so a later run tries again.
        if (listDataResult.status == -1) {
            return
        }

        val strategies = listDataResult.get_list()
        // Types whose stored value is missing or differs from the server's
        val updatedTypes = mutableListOf<Int>()
        var newVersionInfo: String? = null

        if (strategies.isNotEmpty()) {
            for (strategy in strategies) {
                if ("AndroidVersion" == strategy.strategyMark) {
                    // If several items carry this mark, the last one wins.
                    newVersionInfo = strategy.incDecValue
                }
                val strategyMark = strategy.strategyMark
                if (strategyMark != null) {
                    val querySql = StrategyDBManager.getDatabase(context).strategyDao.findByMark(strategyMark)
                    // A stored row whose value equals the server's, compared case-sensitively,
                    // means no change. A mark with no stored rows counts as changed, so its type
                    // is queued.
                    if (querySql == null || querySql.isNotEmpty() && querySql[0].incDecValue.equals(strategy.incDecValue, false)) {
                        continue
                    }
                    updatedTypes.add(strategy.type)
                }
            }
        }

        if (updatedTypes.isNotEmpty()) {
            val sb = StringBuilder()
            for (typeInt in updatedTypes) {
                sb.append(typeInt)
                sb.append(",")
            }

            if (sb.isNotEmpty()) {
                // Drops the trailing comma, so types 2 and 5 give "2,5".
                sb.deleteCharAt(sb.length - 1)
                val typesStr = sb.toString()

                val allStrategyResult = fetchRemoteStrategies(typesStr)
                if (allStrategyResult.status == -1) {
                    return
                }

                val allStrategies = allStrategyResult.get_list()
                for (typeInt in updatedTypes) {
                    val filteredList = mutableListOf<StrategyItem>()
                    for (strat in allStrategies) {
                        if (strat.type == typeInt) {
                            filteredList.add(strat)
                        }
                    }
                    // The non-default rows of each changed type are replaced by the items fetched
                    // for that type. A type with no fetched items is left empty.
                    StrategyDBManager.getDatabase(context).strategyDao.deleteByTypeNonDefault(typeInt)
                    StrategyDBManager.getDatabase(context).strategyDao.insertAll(filteredList)
                }
            }
        }

        if (strategies.isNotEmpty()) {
            // Runs after the per-type replacement. It swaps the rows that deleteDefault removes
            // for the type-1 list fetched at the start, and is skipped when that list is empty so
            // the existing rows stay.
            StrategyDBManager.getDatabase(context).strategyDao.deleteDefault()
            StrategyDBManager.getDatabase(context).strategyDao.insertAll(strategies)
        }

        if (!newVersionInfo.isNullOrEmpty()) {
            // The action starts with the package name; a package app.x gives
            // "app.x.action.VERSION_UPGRADE_DIALOG".
            val actionIntent = Intent(context.packageName + ".action.VERSION_UPGRADE_DIALOG")
            actionIntent.putExtra("newVersionInfo", newVersionInfo)
            actionIntent.putExtra("savePromptDate", true)
            context.sendBroadcast(actionIntent)
        }

        preferences.edit().putLong(KEY_STRATEGY_LAST_UPDATE_DATE, now).apply()
    }

    private fun fetchStrategiesByType(type: Int): DataResult<StrategyItem> {
        val strategyMajor = (type == 1)
        val contentStr = HttpClients.get()
            .url(StrategyUrls.strategyUrl)
            .addParam("strategyType", type.toString())
            .build()
            .execute()

        var dataResult = DataResult<StrategyItem>()
        // A null or empty body returns a fresh DataResult. A body that Gson cannot map to one also
        // yields a fresh DataResult.
        if (contentStr != null && contentStr.isNotEmpty()) {
            dataResult = JsonConverter().fromJsonType<DataResult<StrategyItem>?>(contentStr, StrategyListResultType().type)
                ?: return DataResult()
            if (strategyMajor) {
                for (strategyItem in dataResult.get_list()) {
                    strategyItem.strategyMagor = 1
                }
            }
        }
        return dataResult
    }

    private fun fetchRemoteStrategies(types: String): DataResult<StrategyItem> {
        val contentStr = HttpClients.get()
            .url(StrategyUrls.allStrategyUrl)
            .addParam("types", types)
            .build()
            .execute()

        var dataResult = DataResult<StrategyItem>()
        if (contentStr != null && contentStr.isNotEmpty()) {
            dataResult = JsonConverter().fromJsonType<DataResult<StrategyItem>?>(contentStr, StrategyResultType().type)
                ?: return DataResult()
        }
        return dataResult
    }

    /**
     * Subclassing TypeToken keeps the generic DataResult<StrategyItem> type at runtime, so Gson
     * builds StrategyItem elements instead of plain maps.
     */
    internal class StrategyListResultType : TypeToken<DataResult<StrategyItem>>()
    internal class StrategyResultType : TypeToken<DataResult<StrategyItem>>()
}
