/*
 * Serializable search result item where only id is required; the other fields default to null, and
 * hot defaults to zero.
 */
package dalsanex.ixrovik.elder.ui.search.model

import dalsanex.ixrovik.elder.model.TagItem
import java.io.Serializable

data class SearchResultModel(
        val id: Long,
        val name: String? = null,
        val cover: String? = null,
        val author : String? = null,
        val announcer : String? = null,
        val hot: Long = 0L,
        val tags: List<TagItem>? = null
) : Serializable
