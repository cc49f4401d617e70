/*
 * Nullable page of EntityModel items that can be mapped to any BaseEntityModel subtype.
 */
package dalsanex.ixrovik.elder.model

data class EntityListPage(val entityList: List<EntityModel>?) :
    IdsData<EntitiesIds> {
    override fun getIdsList(): List<EntitiesIds?>? = null
}

fun <T : BaseEntityModel> EntityListPage.mapEntityList(transform: (EntityModel) -> T): List<T>? {
    // A null list stays null, so callers can tell a missing list from an empty one.
    if (entityList == null) {
        return null
    }

    return if (entityList.isEmpty()) {
        emptyList()
    } else entityList.map(transform)
}
