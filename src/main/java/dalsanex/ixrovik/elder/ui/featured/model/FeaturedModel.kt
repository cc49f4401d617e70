/*
 * Turns a page's entities into featured rows: null stays null, empty gives empty, otherwise one
 * row per entity in order.
 */
package dalsanex.ixrovik.elder.ui.featured.model

import dalsanex.ixrovik.elder.model.EntityListPage

fun EntityListPage.obtainFeaturedEntityModelList(): List<FeaturedEntityModel>? {
    return entityList?.let { list ->
        if (list.isEmpty()) {
            emptyList()
        } else {
            list.mapTo(ArrayList(list.size)) {
                FeaturedEntityModel(it)
            }
        }
    }
}
