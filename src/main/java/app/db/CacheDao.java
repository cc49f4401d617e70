/*
 * Declares Room access to t_mini_data_cache: an insert that replaces a conflicting row, and a
 * lookup of one row by key.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dalsanex.ixrovik.elder.db.entities.MiniDataCache;

/**
 * 数据缓存表的dao
 */
@Dao
public interface CacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MiniDataCache cache);

    @Query("SELECT * FROM t_mini_data_cache Where `key` = :key")
    MiniDataCache query(final String key);
}
