/*
 * Immutable input with label type, entity id and entity type defaulting to -1, and page number and
 * sections defaulting to null.
 */
package dalsanex.ixrovik.elder.ui.play.data

data class AutoPlayInputData(
    val labelTypeId: Int = -1,
    val entityId:Long = -1L,
    val entityType:Int = -1,
    val pageNum: Int?=null,//页码
    val sections:Int?=null
)
