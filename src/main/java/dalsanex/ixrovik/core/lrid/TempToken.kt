/*
 * Serializable token holder with a message and a status that defaults to -1.
 */
package dalsanex.ixrovik.core.lrid

import java.io.Serializable

data class TempToken(
    var token: String?,
    var status: Int = -1,
    var msg: String
): Serializable
