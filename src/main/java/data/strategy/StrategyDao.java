/*
 * Room DAO for the t_strategy table: it inserts lists of StrategyItem rows, replacing any that
 * conflict, looks rows up by mark, by mark plus strategyMagor, or by type plus a mark prefix, and
 * deletes either the rows whose strategyMagor is 1 or the other rows of one type.
 */
package data.strategy;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.strategy2.StrategyItem;

import java.util.List;

/**
 * 策略标识DAO
 */
@Dao
public interface StrategyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<StrategyItem> strategyItems);

    @Query("SELECT * FROM t_strategy WHERE strategyMark IN (:strategyMarks)")
    List<StrategyItem> findByMarks(List<String> strategyMarks);

    @Query("SELECT * FROM t_strategy WHERE strategyMark = :strategyMark AND strategyMagor = :strategyMagor")
    StrategyItem findByMarkAndMagor(String strategyMark, String strategyMagor);

    @Query("SELECT * FROM t_strategy WHERE type = :type AND strategyMark LIKE :ip || '%'")
    List<StrategyItem> findByTypeAndIpPrefix(int type, String ip);

    @Query("DELETE FROM t_strategy WHERE strategyMagor = 1")
    void deleteDefault();

    /**
     * Leaves the strategyMagor = 1 rows of that type in place; deleteDefault removes those rows.
     */
    @Query("DELETE FROM t_strategy WHERE type = :type AND strategyMagor != 1")
    void deleteByTypeNonDefault(int type);

    @Query("SELECT * FROM t_strategy WHERE strategyMark = :strategyMark")
    List<StrategyItem> findByMark(String strategyMark);
}
