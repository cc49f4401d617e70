/*
 * Declares Room writes to t_play_queue: an aborting insert of a list and a delete of every row.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import entity.AuxiliaryCacheEntity;

import java.util.List;

/**
 * 播放列表表的dao
 */
@Dao
public interface PlayQueueDao {

    @Insert
    void insertAll(List<AuxiliaryCacheEntity> list);

    @Query("DELETE FROM t_play_queue")
    void deleteAll();
}
