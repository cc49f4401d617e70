/*
 * Serializable result page with a nullable list and a separate count, defaulting to null and zero.
 */
package dalsanex.ixrovik.elder.ui.search.model

import java.io.Serializable

data class SearchResultPage(
        val list: List<SearchResultModel>? = null,
        val count: Int = 0
) : Serializable
