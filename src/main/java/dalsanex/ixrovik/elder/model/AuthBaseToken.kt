/*
 * Serializable base for auth tokens, holding a nullable openId, unionId and accessToken.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

open class AuthBaseToken : Serializable{

    var openId: String? = null
    var unionId: String? = null
    var accessToken: String? = null

    companion object {
        private const val serialVersionUID:Long = -7980079430970884592L
    }
}
