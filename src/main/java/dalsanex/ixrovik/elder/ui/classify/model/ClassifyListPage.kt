/*
 * Holds one page of classify results: a book count, the entity models, and the id list that
 * getIdsList returns for IdsData.
 */
package dalsanex.ixrovik.elder.ui.classify.model

import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.EntityModel
import dalsanex.ixrovik.elder.model.IdsData

data class ClassifyListPage(
    val bookCount: Int,
    val entities: List<EntitiesIds>? = null,
    val entityList: List<EntityModel>?
) : IdsData<EntitiesIds> {
    override fun getIdsList(): List<EntitiesIds>? {
        return entities
    }
}
