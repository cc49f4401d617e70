/*
 * Daily recommendation response with per-day id lists and entity details; today defaults to
 * construction time in milliseconds.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.EntityModel
import java.io.Serializable

data class RecommendDailyPage(
    val today: Long = System.currentTimeMillis(),
    val dayRecommendList: List<RecommendDailyPageData>? = null,
    val entityList: List<EntityModel>? = null
) : Serializable
