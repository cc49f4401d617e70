package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityModel
import java.io.Serializable

/**
 * 为您推荐内容块
 */
data class GuessULike(
    val moduleName: String?,
    val entityList: List<EntityModel>?,
    val entities: List<EntitiesIds>?
) : Serializable
