/*
 * Holds lrid; status defaults to -1 and msg to null.
 */
package dalsanex.ixrovik.elder.model

data class UserMeta constructor(
    val lrid: String?,
    val status: Int = -1,
    val msg: String? = null
)
