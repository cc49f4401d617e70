/*
 * Holds a featured page response and flattens it into list rows. getIdsList exposes the free-book
 * id list through IdsData. The flattened list holds the qualifying modules in order, then a title
 * row and one row per free book, but only when the free books have entities.
 */
package dalsanex.ixrovik.elder.ui.featured.model

import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.IdsData

/**
 * 发现页面 - 模块页面内容
 */
data class FeaturedPage(
    /**
     * 模块数据
     */
    val moduleList: List<FeaturedModuleModel>?,

    /**
     * 免费好书
     */
    val freeBook: FreeBook?,
) : IdsData<EntitiesIds> {
    override fun getIdsList(): List<EntitiesIds>? = freeBook?.entities
}

/**
 * 转换为列表数据：实体足够的模块，其后为免费好书标题及其实体
 */
fun FeaturedPage.toBaseFeaturedModelList(): List<BaseFeaturedModel> {
    val itemList = ArrayList<BaseFeaturedModel>()
    moduleList?.takeUnless { it.isEmpty() }?.forEach { module ->
        val size = module.entityList?.takeUnless { it.isEmpty() }?.size ?: 0
        // 只显示至少有 3 个实体的模块
        if (size >= 3) {
            itemList.add(module)
        }
    }

    freeBook?.takeUnless { it.entityList.isNullOrEmpty() }?.let { book ->
        itemList.add(FeaturedEntityTitleModel().also {
            // A null moduleName falls back to the same default title.
            it.titleName = book.moduleName ?: "免费好书"
        })

        // The !! cannot throw here, because takeUnless already rejected a null or empty list.
        book.entityList!!.map { entity ->
            FeaturedEntityModel(entity)
        }.apply { itemList.addAll(this) }
    }

    return itemList
}
