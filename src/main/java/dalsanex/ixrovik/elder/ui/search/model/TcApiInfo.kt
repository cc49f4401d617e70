/*
 * Serializable pair of nullable, mutable appId and secretId, pinned to a fixed serialization UID.
 */
package dalsanex.ixrovik.elder.ui.search.model

import java.io.Serializable

data class TcApiInfo(var appId: String?, var secretId: String?) : Serializable {
    companion object {
        private const val serialVersionUID = -423852237256832971L
    }
}
