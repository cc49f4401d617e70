package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 播放记录表，只保存最后播放的一条
 */
@Entity(tableName = "t_play_record")
data class AuxiliaryRecordEntity(
    @ColumnInfo(name = "dataType")
    val type: Int,
    @ColumnInfo(name = "playPos")
    val position: Long,
    @ColumnInfo(name = "totalTime")
    val duration: Long,
    val playUrl: String?,
    @ColumnInfo(name = "dataJson")
    val json: String,
    @ColumnInfo(name = "playListExtrasDataJson")
    val extrasJson: String?
) : Serializable {

    /**
     * Left null so that Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long? = null
}
