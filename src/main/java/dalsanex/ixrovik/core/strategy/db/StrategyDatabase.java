/*
 * Declares the Room database that holds the StrategyItem table at schema version 1, without schema
 * export, together with its DAO accessor.
 */
package dalsanex.ixrovik.core.strategy.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import data.strategy.StrategyDao;
import app.strategy2.StrategyItem;

@Database(entities = {StrategyItem.class}, version = 1, exportSchema = false)
public abstract class StrategyDatabase extends RoomDatabase {

    public abstract StrategyDao getStrategyDao();
}
