package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import java.io.Serializable

/**
 * 资源详情缓存表
 *
 */
@Entity(tableName = "t_resource_detail", primaryKeys = ["entityType", "entityId"])
data class ResourceDetailCache(
        val entityType: Int,
        val entityId: Long,
        val json: String?,
        val version: Long
) : Serializable
