/*
 * Room row that caches a list of ids for one pair of entityType and labelTypeId.
 */
package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import androidx.room.TypeConverters
import converter.EntityListConverter
import java.io.Serializable

/**
 * 电台列表缓存表
 *
 */
@Entity(tableName = "t_radio_list_cache", primaryKeys = ["entityType", "labelTypeId"])
data class RadioListCache(
        var labelTypeId: Int = 0,
        var entityType: Int = 0
) : Serializable {
    /**
     * Declared in the body, so copy, equals and hashCode ignore it, and it starts as null.
     */
    @TypeConverters(EntityListConverter::class)
    var entityList: List<Long>? = null

}
