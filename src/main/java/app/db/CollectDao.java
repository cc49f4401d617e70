/*
 * Declares Room access to t_user_collect: replacing inserts of one or many rows, deletes of one or
 * all rows, and a lookup by entity type and id.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dalsanex.ixrovik.elder.db.entities.CollectInfoTable;

import java.util.List;

/**
 * 收藏表的dao
 */
@Dao
public interface CollectDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CollectInfoTable collect);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CollectInfoTable> collects);

    /**
     * Matches the row by entityType and entityId only; the entity's other fields do not take part.
     */
    @Delete
    void delete(CollectInfoTable collect);

    @Query("DELETE FROM t_user_collect")
    void deleteAll();

    @Query("SELECT * FROM t_user_collect Where entityType = :entityType AND entityId = :entityId")
    CollectInfoTable findCollect(final int entityType, final long entityId);
}
