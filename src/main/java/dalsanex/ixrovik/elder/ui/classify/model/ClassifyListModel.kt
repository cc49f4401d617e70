/*
 * Converts either page type's entity list into classify items: null gives null, empty gives
 * emptyList(), otherwise each EntityModel is wrapped in order.
 */
package dalsanex.ixrovik.elder.ui.classify.model

import dalsanex.ixrovik.elder.model.EntityListPage

fun EntityListPage.obtainClassifyEntityModelList(): List<ClassifyEntityModel>? {
    return if (entityList == null) {
        null
    } else if (entityList.isEmpty()) {
        emptyList()
    } else {
        entityList.map { ClassifyEntityModel(it) }
    }
}

fun ClassifyListPage.obtainClassifyEntityModelList(): List<ClassifyEntityModel>? {
    return if (entityList == null) {
        null
    } else if (entityList.isEmpty()) {
        emptyList()
    } else {
        entityList.map { ClassifyEntityModel(it) }
    }
}
