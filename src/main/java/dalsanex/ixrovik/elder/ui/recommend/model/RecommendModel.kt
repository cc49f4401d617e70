/*
 * Wraps each EntityModel of an EntityListPage in a RecommendEntityModel, in order; a null
 * entityList gives null and an empty one gives an empty list.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.model.EntityListPage

/*
* 对entities做一些处理
* */
fun EntityListPage.obtainRecommendEntityModelList(): List<RecommendEntityModel>? {
    entityList ?: return null
    if (entityList.isEmpty()) return emptyList()
    return mutableListOf<RecommendEntityModel>().apply {
        entityList.forEach {
            add(RecommendEntityModel(entity = it))
        }
    }
}
