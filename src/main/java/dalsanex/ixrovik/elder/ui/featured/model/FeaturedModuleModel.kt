package dalsanex.ixrovik.elder.ui.featured.model

import dalsanex.ixrovik.elder.model.EntityModel

/**
 * 精选模块，包含模块的实体列表
 */
data class FeaturedModuleModel(
    /**
     * 模块名称
     */
    val moduleName: String? = null,
    val url: String? = null,
    /**
     * 作为查看跳转 使用
     */
    val pt: Int = 0,
    val ptName: String? = null,

    var entityList: List<EntityModel>? = null
) : BaseFeaturedModel(FeaturedModelType.Module)
