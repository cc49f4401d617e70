package dalsanex.ixrovik.elder.ui.featured.model

import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityModel
import java.io.Serializable

/**
 * 免费好书模块
 */
data class FreeBook(
    val moduleName: String?,
    val entityList: List<EntityModel>?,
    val entities: List<EntitiesIds>?,
): Serializable
