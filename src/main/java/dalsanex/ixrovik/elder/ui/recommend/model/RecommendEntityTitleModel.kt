/*
 * Mutable header row above the entity list, titled "猜你想听" by default.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

data class RecommendEntityTitleModel(
    var titleName: String = "猜你想听"
) : BaseRecommendModel(RecommendModelType.EntityTitle)
