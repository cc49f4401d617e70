/*
 * Serializable holder for an optional BookDetail, which is null unless one is passed in.
 */
package dalsanex.ixrovik.elder.ui.detail.model

import java.io.Serializable

data class BookDetailPageModel(
    val bookDetail: BookDetail? = null
): Serializable {
}
