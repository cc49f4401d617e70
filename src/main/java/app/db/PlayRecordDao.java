/*
 * Declares Room access to t_play_record: an insert, a delete of all rows, and a read of the row
 * with the highest _id.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import entity.AuxiliaryRecordEntity;

/**
 * 播放记录表的dao，表中只保存一条
 */
@Dao
public interface PlayRecordDao {

    @Insert
    void insert(AuxiliaryRecordEntity record);

    @Query("DELETE FROM t_play_record")
    void deleteAll();

    @Query("SELECT * FROM t_play_record ORDER BY _id DESC LIMIT 1")
    AuxiliaryRecordEntity getRecord();
}
