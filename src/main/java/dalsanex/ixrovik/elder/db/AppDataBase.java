/*
 * Declares the Room database over nine entity tables and exposes abstract accessors for the DAOs
 * that query them. Room generates the concrete subclass at build time, and each accessor returns a
 * DAO bound to that database instance. The schema is version 1 and exportSchema is false, so no
 * schema file is written. Any change to a listed entity needs a version bump and a migration, or
 * Room refuses to open an existing database.
 */
package dalsanex.ixrovik.elder.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dalsanex.ixrovik.elder.db.entities.CollectInfoTable;
import dalsanex.ixrovik.elder.db.entities.MiniDataCache;
import dalsanex.ixrovik.elder.db.entities.RadioListCache;
import dalsanex.ixrovik.elder.db.entities.RadioPlayRecord;
import dalsanex.ixrovik.elder.db.entities.ResourceDetailCache;
import dalsanex.ixrovik.elder.db.entities.SearchHistory;
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen;

import app.db.CacheDao;
import app.db.PlayQueueDao;
import app.db.PlayRecordDao;
import app.db.RadioListCacheDao;
import app.db.RadioPlayRecordDao;
import app.db.ResourceDetailDao;
import app.db.SearchHistoryDao;
import app.db.SyncRecentListenDao;
import app.db.CollectDao;

import entity.AuxiliaryCacheEntity;
import entity.AuxiliaryRecordEntity;

/**
 * APP数据库
 */
@Database(entities = {
        AuxiliaryRecordEntity.class,
        SyncRecentListen.class,
        AuxiliaryCacheEntity.class,
        MiniDataCache.class,
        ResourceDetailCache.class,
        RadioListCache.class,
        RadioPlayRecord.class,
        CollectInfoTable.class,
        SearchHistory.class
}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    // app dao
    public abstract PlayRecordDao playRecordDao();

    public abstract CollectDao collectDao();

    public abstract PlayQueueDao playQueueDao();

    public abstract SyncRecentListenDao syncRecentListenDao();

    public abstract CacheDao cacheDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract RadioListCacheDao radioListCacheDao();

    public abstract ResourceDetailDao resourceDetailDao();

    // Each abstract method is implemented in the generated subclass. A DAO's queries are checked
    // at compile time against the listed entities, so a query naming an unlisted table fails the
    // build.
    public abstract RadioPlayRecordDao radioPlayRecordDao();
}
