/*
 * Serializable base for featured list rows, tagged with their item type.
 */
package dalsanex.ixrovik.elder.ui.featured.model

import java.io.Serializable

open class BaseFeaturedModel(
    val itemType: FeaturedModelType
): Serializable
