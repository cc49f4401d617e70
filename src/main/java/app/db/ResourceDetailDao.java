/*
 * Declares a Room upsert and lookup for t_resource_detail.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dalsanex.ixrovik.elder.db.entities.ResourceDetailCache;

@Dao
public interface ResourceDetailDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ResourceDetailCache cache);

    /**
     * The arguments come as type then id, while the SQL tests entityId first; Room binds them by
     * name.
     */
    @Query("SELECT * FROM t_resource_detail Where entityId = :entityId AND entityType = :entityType")
    ResourceDetailCache findByEntity(final int entityType, final long entityId);
}
