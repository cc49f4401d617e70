/*
 * Serializable pair of a nullable, mutable code and message; the fixed UID keeps serialized forms
 * compatible.
 */
package dalsanex.ixrovik.elder.ui.search.model

import java.io.Serializable

data class FailureResponse(var code: Int?, var message: String?) : Serializable {
    companion object {
        private const val serialVersionUID = 6834012996291692631L
    }
}
