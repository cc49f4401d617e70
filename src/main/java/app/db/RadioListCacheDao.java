/*
 * Declares Room access to t_radio_list_cache: a replacing insert and a lookup by labelTypeId.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dalsanex.ixrovik.elder.db.entities.RadioListCache;

@Dao
public interface RadioListCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RadioListCache cache);

    /**
     * entityType is fixed at 0, so rows with other entity types never match.
     */
    @Query("SELECT * FROM t_radio_list_cache Where labelTypeId = :labelTypeId AND entityType = 0")
    RadioListCache findByLabelTypeId(final int labelTypeId);

}
