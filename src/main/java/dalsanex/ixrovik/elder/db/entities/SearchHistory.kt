package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 搜索历史
 *
 */
@Entity(tableName = "t_search_history")
data class SearchHistory(
        @PrimaryKey
        val historyName: String,
        val searchTime: Long
) : Serializable
