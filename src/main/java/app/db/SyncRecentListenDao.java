/*
 * Declares Room queries over t_user_recent that filter rows by updateType, find one entry by
 * entityType and bookId, and insert, update, delete or clear rows.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import dalsanex.ixrovik.elder.db.entities.SyncRecentListen;

import java.util.List;

@Dao
public interface SyncRecentListenDao {

    @Query("SELECT * FROM t_user_recent Where updateType = :updateType ORDER BY date DESC")
    List<SyncRecentListen> findByUpdateType(final int updateType);

    /**
     * Uses <=, so findUpdatedBefore(1) returns rows with updateType 0 and 1, oldest date first.
     */
    @Query("SELECT * FROM t_user_recent Where updateType <= :updateType ORDER BY date ASC")
    List<SyncRecentListen> findUpdatedBefore(final int updateType);

    @Query("SELECT * FROM t_user_recent Where updateType = 0 OR updateType = 1 ORDER BY date DESC")
    List<SyncRecentListen> findVisible();

    /**
     * Takes updateType 0 or 2 in no set order, where findVisible takes 0 or 1.
     */
    @Query("SELECT * FROM t_user_recent Where updateType = 0 OR updateType = 2")
    List<SyncRecentListen> findSyncable();

    @Query("SELECT * FROM t_user_recent Where entityType = :entityType AND bookId = :entityId")
    SyncRecentListen findByEntity(final int entityType, final long entityId);

    /**
     * Same query as findByEntity with the arguments swapped; Room binds them by name, so both
     * return the same row for the same values.
     */
    @Query("SELECT * FROM t_user_recent Where entityType = :entityType AND bookId = :entityId")
    SyncRecentListen findByEntityAndType(final long entityId, final int entityType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SyncRecentListen recentListen);

    @Update
    public void update(SyncRecentListen recentListen);

    @Delete
    public void delete(SyncRecentListen recentListen);

    @Query("DELETE FROM t_user_recent")
    public void clear();

}
