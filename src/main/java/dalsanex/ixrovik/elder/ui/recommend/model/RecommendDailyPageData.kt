/*
 * One day's ids in a daily page; day defaults to 0, entities to null.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.EntitiesIds
import java.io.Serializable

data class RecommendDailyPageData(val day: Int = 0, val entities: List<EntitiesIds>? = null) :
    Serializable
