/*
 * A detail type that adds only a fixed serialVersionUID to BaseResourceDetail.
 */
package dalsanex.ixrovik.elder.ui.detail.model

class BookDetail : BaseResourceDetail() {

    companion object {
        private const val serialVersionUID = -22990L
    }
}
