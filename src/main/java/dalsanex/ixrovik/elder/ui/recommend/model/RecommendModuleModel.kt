/*
 * Recommend-list module row with name, pt and entities, tagged Module; every field has a default.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.EntityModel

data class RecommendModuleModel(
    val moduleName: String? = null,
    val pt: Int = 0,
    val entityList: List<EntityModel>? = null
) : BaseRecommendModel(RecommendModelType.Module)
