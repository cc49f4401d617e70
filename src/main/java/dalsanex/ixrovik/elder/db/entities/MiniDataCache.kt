/*
 * Room row that caches a JSON string under a unique key, together with a version number.
 */
package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 数据缓存表
 *
 */
@Entity(tableName = "t_mini_data_cache")
data class MiniDataCache(
        @PrimaryKey
        val key: String,
        val jsonData: String?,
        val version: Long
) : Serializable {
        companion object {
                /**
                 * Fixes the serialization id.
                 */
                const val serialVersionUID: Long = -6688897452610131433L
        }
}
