/*
 * Declares Room access to t_radio_play_record: an upsert by key and a lookup by label type.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dalsanex.ixrovik.elder.db.entities.RadioPlayRecord;

@Dao
public interface RadioPlayRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RadioPlayRecord record);

    /**
     * Only rows with entityType 0 are matched, and no match yields null.
     */
    @Query("SELECT * FROM t_radio_play_record Where labelTypeId = :labelTypeId AND entityType = 0")
    RadioPlayRecord findByLabelTypeId(final int labelTypeId);

}
