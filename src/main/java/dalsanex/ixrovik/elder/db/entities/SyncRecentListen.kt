/*
 * Room row for table t_user_recent, keyed by the pair entityType plus bookId, holding plain
 * mutable fields and two derived deletion flags.
 */
package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.TypeConverters
import dalsanex.ixrovik.elder.model.TagItem
import converter.TagConverter
import java.io.Serializable

@Entity(tableName = "t_user_recent", primaryKeys = ["entityType", "bookId"])
data class SyncRecentListen(
    var bookId: Long = 0,
    var updateState: Int = 0,
    var name: String? = null,
    var sum: Int = 0,
    var listpos: Int = 0,
    var pagenum :Int = 0,
    var playpos: Int = 0,
    var id: Int = 0,
    var sonId: Long = 0,
    var entityType: Int = 0,
    var date: String? = null,
    var cover: String? = null,
    var source: Int = 0,
    var userNick: String? = null,
    var updateType: Int = 0,
    var addSum: Int = 0,
    var playCountTime: Long = 0,
    @Ignore
    var isDelete: Int = 0,
) : Serializable {

    /**
     * Declared in the class body, so tags is left out of equals, hashCode and copy, and is stored
     * through TagConverter.
     */
    @TypeConverters(TagConverter::class)
    var tags: List<TagItem>? = null

    val isLocalDel:Boolean
        get() = updateType == 2

    val isServerDel:Boolean
        get() = isDelete == 1

}
