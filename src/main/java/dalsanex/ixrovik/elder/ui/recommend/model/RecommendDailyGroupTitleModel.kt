/*
 * Daily-list header row holding a day number and name, tagged GroupTitle.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

data class RecommendDailyGroupTitleModel(
    val day: Int,
    val name: String
) : BaseRecommendDailyModel(RecommendDailyModelType.GroupTitle)
