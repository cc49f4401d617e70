/*
 * Room row for a saved item, keyed by entityType and entityId together.
 */
package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import androidx.room.TypeConverters
import converter.TagConverter
import dalsanex.ixrovik.elder.model.TagItem
import java.io.Serializable

/**
 * 收藏信息表
 *
 */
@Entity(tableName = "t_user_collect", primaryKeys = ["entityType", "entityId"])
data class CollectInfoTable(
        val entityType: Int,
        val entityId: Long,
        val name: String?,
        val cover: String?
) : Serializable {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and it starts as
     * null.
     */
    @TypeConverters(TagConverter::class)
    var tags: List<TagItem>? = null

    companion object

}
