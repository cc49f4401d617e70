/*
 * Room entity for t_play_queue rows holding a data type, a play URL and JSON; _id stays null until
 * Room generates it on insert.
 */
package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 播放列表表，按播放顺序保存
 */
@Entity(tableName = "t_play_queue")
data class AuxiliaryCacheEntity(
    val dataType: Int,
    val playUrl: String?,
    val dataJson: String?
) : Serializable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long? = null
}
