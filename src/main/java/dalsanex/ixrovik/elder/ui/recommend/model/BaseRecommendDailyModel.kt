/*
 * Root of the daily-recommendation rows, each tagged with its RecommendDailyModelType.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import java.io.Serializable

open class BaseRecommendDailyModel(val type: RecommendDailyModelType) : Serializable
