package dalsanex.ixrovik.elder.db.entities

import androidx.room.Entity
import java.io.Serializable

/**
 * 电台播放记录
 *
 */

@Entity(tableName = "t_radio_play_record", primaryKeys = ["entityType", "labelTypeId"])
data class RadioPlayRecord(
        var labelTypeId: Int = 0,
        var currentPlayId: Long = -1L,
        var entityType: Int = 0
) : Serializable
