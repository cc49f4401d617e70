/*
 * Serializable holder for one nullable, mutable sign string, with a fixed serialization UID.
 */
package dalsanex.ixrovik.elder.ui.search.model

import java.io.Serializable

data class TcApiSign(var sign: String?) : Serializable {
    companion object {
        private const val serialVersionUID = 7067538048640811689L
    }
}
