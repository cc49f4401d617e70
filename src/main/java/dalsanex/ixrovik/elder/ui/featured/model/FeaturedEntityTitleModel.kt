/*
 * Header row for the free-book entities, with a mutable, defaulted title.
 */
package dalsanex.ixrovik.elder.ui.featured.model

data class FeaturedEntityTitleModel(
    var titleName: String = "免费好书"
) : BaseFeaturedModel(FeaturedModelType.EntityTitle)
