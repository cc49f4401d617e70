/*
 * Carries an entity's type, id and collect flag; isFromClick defaults to false.
 */
package dalsanex.ixrovik.elder.ui.play.data

data class PlayItemCollectData(
    val entityType: Int,
    val entityId: Long,
    val isCollect: Boolean,
    val isFromClick: Boolean = false,
)
