/*
 * Serializable row pairing a row type and title with an optional label.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

data class StackRoomModel(
    val type: StackRoomType,
    val typeName: String,
    val label: ResourceLabelType?
) : Serializable
