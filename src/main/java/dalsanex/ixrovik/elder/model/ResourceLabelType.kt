/*
 * Serializable label-type record with an id, optional name and cover, and a count.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

data class ResourceLabelType(val labelTypeId: Int, val labelName: String?,
                             val cover: String?, val vipBookCount: Int): Serializable
