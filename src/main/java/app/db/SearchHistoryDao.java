/*
 * Declares Room access to t_search_history: a capped newest-first read, an upsert, a full wipe and
 * a batch delete.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import dalsanex.ixrovik.elder.db.entities.SearchHistory;

import java.util.List;

/**
 * 描述:搜索記錄的dao
 */
@Dao
public interface SearchHistoryDao {

    /**
     * 取歷史搜索記錄
     */
    @Query("select * from t_search_history ORDER BY searchTime DESC limit 20" )
    List<SearchHistory> getAll();

    /**
     * 插入或更新
     *
     * @param record
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchHistory record);

    /**
     * 清楚歷史
     */
    @Query("delete from t_search_history")
    void clearHistory();

    /**
     * Deletes each listed entry by matching its historyName; entries not present leave the table
     * unchanged.
     */
    @Delete
    void delete(List<SearchHistory> histories);
}
