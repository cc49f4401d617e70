/*
 * Implements a Room database over nine tables: play records, recent listens, play queue, mini data
 * cache, resource details, radio list cache, radio play records, collections and search history.
 * createOpenHelper wires a RoomOpenHelper delegate that Room drives: createAllTables runs when the
 * file is first created, onValidateSchema checks an existing file against the expected columns on
 * open, and onOpen stores the database and starts the invalidation tracker. The same nine table
 * names recur in the create, drop, validation, tracker and clear steps, and must be kept in step
 * when a table is added or renamed. Each DAO getter builds its implementation lazily, at most once
 * per database object.
 */
package dalsanex.ixrovik.elder.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.CacheDao;
import app.db.CacheDaoImpl;
import app.db.CollectDao;
import app.db.CollectDaoImpl;
import app.db.PlayQueueDao;
import app.db.PlayQueueDaoImpl;
import app.db.PlayRecordDao;
import app.db.PlayRecordDaoImpl;
import app.db.RadioListCacheDao;
import app.db.RadioListCacheDaoImpl;
import app.db.RadioPlayRecordDao;
import app.db.RadioPlayRecordDaoImpl;
import app.db.RecentListenDaoImpl;
import app.db.ResourceDetailDao;
import app.db.ResourceDetailDaoImpl;
import app.db.SearchHistoryDao;
import app.db.SearchHistoryDaoImpl;
import app.db.SyncRecentListenDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the schema hooks and the DAO getters declared by AppDataBase, and passes itself to
 * every DAO implementation it creates.
 */
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Null until the first playRecordDao() call. It is volatile so that the unsynchronized read in
   * the getter sees a fully constructed instance once another thread has published it.
   */
  private volatile PlayRecordDao playRecordDao;

  /**
   * Backs syncRecentListenDao() and holds a RecentListenDaoImpl, not an implementation named after
   * the interface.
   */
  private volatile SyncRecentListenDao userRecentDao;

  private volatile PlayQueueDao playQueueDao;

  /**
   * Backs cacheDao(); the instance created there reads and writes the t_mini_data_cache table.
   */
  private volatile CacheDao miniDataCacheDao;

  private volatile ResourceDetailDao resourceDetailDao;

  private volatile RadioListCacheDao radioListCacheDao;

  private volatile RadioPlayRecordDao radioPlayRecordDao;

  /**
   * Backs collectDao(); created on first use, like the other DAO fields.
   */
  private volatile CollectDao userCollectDao;

  private volatile SearchHistoryDao searchHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version. A schema change needs a new version plus
    // a migration or a destructive fallback, because getAutoMigrations below supplies none.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `_id` is INTEGER PRIMARY KEY AUTOINCREMENT with no NOT NULL, so inserts may leave it
        // null and SQLite assigns the next id. The validation below records it as nullable with
        // primary key position 1 to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_play_record` (`dataType` INTEGER NOT NULL, `playPos` INTEGER NOT NULL, `totalTime` INTEGER NOT NULL, `playUrl` TEXT, `dataJson` TEXT NOT NULL, `playListExtrasDataJson` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // The composite key makes a row unique per pair of entityType and bookId, so the same
        // bookId may appear once for each entityType.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_user_recent` (`bookId` INTEGER NOT NULL, `updateState` INTEGER NOT NULL, `name` TEXT, `sum` INTEGER NOT NULL, `listpos` INTEGER NOT NULL, `pagenum` INTEGER NOT NULL, `playpos` INTEGER NOT NULL, `id` INTEGER NOT NULL, `sonId` INTEGER NOT NULL, `entityType` INTEGER NOT NULL, `date` TEXT, `cover` TEXT, `source` INTEGER NOT NULL, `userNick` TEXT, `updateType` INTEGER NOT NULL, `addSum` INTEGER NOT NULL, `playCountTime` INTEGER NOT NULL, `tags` TEXT, PRIMARY KEY(`entityType`, `bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_play_queue` (`dataType` INTEGER NOT NULL, `playUrl` TEXT, `dataJson` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_mini_data_cache` (`key` TEXT NOT NULL, `jsonData` TEXT, `version` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_resource_detail` (`entityType` INTEGER NOT NULL, `entityId` INTEGER NOT NULL, `json` TEXT, `version` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `entityId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_radio_list_cache` (`labelTypeId` INTEGER NOT NULL, `entityType` INTEGER NOT NULL, `entityList` TEXT, PRIMARY KEY(`entityType`, `labelTypeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_radio_play_record` (`labelTypeId` INTEGER NOT NULL, `currentPlayId` INTEGER NOT NULL, `entityType` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `labelTypeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_user_collect` (`entityType` INTEGER NOT NULL, `entityId` INTEGER NOT NULL, `name` TEXT, `cover` TEXT, `tags` TEXT, PRIMARY KEY(`entityType`, `entityId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_search_history` (`historyName` TEXT NOT NULL, `searchTime` INTEGER NOT NULL, PRIMARY KEY(`historyName`))");
        // Room's bookkeeping table is created alongside the entity tables. It holds one row whose
        // hash must equal the identity hash passed to RoomOpenHelper at the end of this delegate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row even if creation runs again on a
        // file that already has the table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4d90ba26313387e07e6e69f943654ee5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the nine entity tables. room_master_table is kept, and the create step that
        // follows overwrites its hash row.
        _db.execSQL("DROP TABLE IF EXISTS `t_play_record`");
        _db.execSQL("DROP TABLE IF EXISTS `t_user_recent`");
        _db.execSQL("DROP TABLE IF EXISTS `t_play_queue`");
        _db.execSQL("DROP TABLE IF EXISTS `t_mini_data_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `t_resource_detail`");
        _db.execSQL("DROP TABLE IF EXISTS `t_radio_list_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `t_radio_play_record`");
        _db.execSQL("DROP TABLE IF EXISTS `t_user_collect`");
        _db.execSQL("DROP TABLE IF EXISTS `t_search_history`");
        // Callbacks are told about the destructive migration after all tables are dropped, so any
        // that rebuild or log data see the empty schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so registered callbacks can seed rows into tables that
        // already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialized and before callbacks run, so both use
        // this open connection and not a stale or null one.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text search sync triggers before any migration runs, so that migration SQL
        // does not fire triggers that refer to an older schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each map is sized to its table's column count, 7 here. Every column entry records name,
        // declared type, not-null flag, position in the primary key with 0 meaning not part of it,
        // and default value, all of which must match the CREATE statement exactly.
        final HashMap<String, TableInfo.Column> _columnsTPlayRecord = new HashMap<String, TableInfo.Column>(7);
        _columnsTPlayRecord.put("dataType", new TableInfo.Column("dataType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayRecord.put("playPos", new TableInfo.Column("playPos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayRecord.put("totalTime", new TableInfo.Column("totalTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayRecord.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayRecord.put("dataJson", new TableInfo.Column("dataJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayRecord.put("playListExtrasDataJson", new TableInfo.Column("playListExtrasDataJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks `_id` as the sole primary key column, and false for not-null follows
        // its declaration, which has no NOT NULL.
        _columnsTPlayRecord.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTPlayRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTPlayRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTPlayRecord = new TableInfo("t_play_record", _columnsTPlayRecord, _foreignKeysTPlayRecord, _indicesTPlayRecord);
        // Reads the live table's columns, foreign keys and indices from the open file so they can
        // be compared as a whole with the expected description.
        final TableInfo _existingTPlayRecord = TableInfo.read(_db, "t_play_record");
        // Validation stops at the first table that differs. The result carries the table name, its
        // entity class and both descriptions, and RoomOpenHelper treats a false result as a failed
        // open, so later tables are not checked.
        if (! _infoTPlayRecord.equals(_existingTPlayRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "t_play_record(dalsanex.ixrovik.elder.db.entities.PlayRecordTable).\n"
                  + " Expected:\n" + _infoTPlayRecord + "\n"
                  + " Found:\n" + _existingTPlayRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsTUserRecent = new HashMap<String, TableInfo.Column>(18);
        // Key positions follow the PRIMARY KEY clause, not column order. For PRIMARY
        // KEY(`entityType`, `bookId`) entityType gets 1 and bookId gets 2, although bookId is
        // declared first.
        _columnsTUserRecent.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("updateState", new TableInfo.Column("updateState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("sum", new TableInfo.Column("sum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("listpos", new TableInfo.Column("listpos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("pagenum", new TableInfo.Column("pagenum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("playpos", new TableInfo.Column("playpos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Plain `id` is not part of the key here: its position is 0, and the row identity comes
        // from entityType and bookId.
        _columnsTUserRecent.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("sonId", new TableInfo.Column("sonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("userNick", new TableInfo.Column("userNick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("updateType", new TableInfo.Column("updateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("addSum", new TableInfo.Column("addSum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("playCountTime", new TableInfo.Column("playCountTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserRecent.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTUserRecent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTUserRecent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTUserRecent = new TableInfo("t_user_recent", _columnsTUserRecent, _foreignKeysTUserRecent, _indicesTUserRecent);
        final TableInfo _existingTUserRecent = TableInfo.read(_db, "t_user_recent");
        if (! _infoTUserRecent.equals(_existingTUserRecent)) {
          return new RoomOpenHelper.ValidationResult(false, "t_user_recent(dalsanex.ixrovik.elder.db.entities.SyncRecentListen).\n"
                  + " Expected:\n" + _infoTUserRecent + "\n"
                  + " Found:\n" + _existingTUserRecent);
        }
        final HashMap<String, TableInfo.Column> _columnsTPlayQueue = new HashMap<String, TableInfo.Column>(4);
        _columnsTPlayQueue.put("dataType", new TableInfo.Column("dataType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayQueue.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // In this table `dataJson` is nullable, unlike `t_play_record` where it is NOT NULL, so
        // the two entries are not interchangeable when either schema is edited.
        _columnsTPlayQueue.put("dataJson", new TableInfo.Column("dataJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPlayQueue.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTPlayQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTPlayQueue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTPlayQueue = new TableInfo("t_play_queue", _columnsTPlayQueue, _foreignKeysTPlayQueue, _indicesTPlayQueue);
        final TableInfo _existingTPlayQueue = TableInfo.read(_db, "t_play_queue");
        if (! _infoTPlayQueue.equals(_existingTPlayQueue)) {
          return new RoomOpenHelper.ValidationResult(false, "t_play_queue(dalsanex.ixrovik.elder.db.entities.PlayQueueTable).\n"
                  + " Expected:\n" + _infoTPlayQueue + "\n"
                  + " Found:\n" + _existingTPlayQueue);
        }
        final HashMap<String, TableInfo.Column> _columnsTMiniDataCache = new HashMap<String, TableInfo.Column>(3);
        // The TEXT column `key` is the whole primary key and NOT NULL, so each key string maps to
        // at most one cached row.
        _columnsTMiniDataCache.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMiniDataCache.put("jsonData", new TableInfo.Column("jsonData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMiniDataCache.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTMiniDataCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTMiniDataCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTMiniDataCache = new TableInfo("t_mini_data_cache", _columnsTMiniDataCache, _foreignKeysTMiniDataCache, _indicesTMiniDataCache);
        final TableInfo _existingTMiniDataCache = TableInfo.read(_db, "t_mini_data_cache");
        if (! _infoTMiniDataCache.equals(_existingTMiniDataCache)) {
          return new RoomOpenHelper.ValidationResult(false, "t_mini_data_cache(dalsanex.ixrovik.elder.db.entities.MiniDataCache).\n"
                  + " Expected:\n" + _infoTMiniDataCache + "\n"
                  + " Found:\n" + _existingTMiniDataCache);
        }
        final HashMap<String, TableInfo.Column> _columnsTResourceDetail = new HashMap<String, TableInfo.Column>(4);
        _columnsTResourceDetail.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTResourceDetail.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTResourceDetail.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTResourceDetail.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTResourceDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTResourceDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTResourceDetail = new TableInfo("t_resource_detail", _columnsTResourceDetail, _foreignKeysTResourceDetail, _indicesTResourceDetail);
        final TableInfo _existingTResourceDetail = TableInfo.read(_db, "t_resource_detail");
        if (! _infoTResourceDetail.equals(_existingTResourceDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "t_resource_detail(dalsanex.ixrovik.elder.db.entities.ResourceDetailCache).\n"
                  + " Expected:\n" + _infoTResourceDetail + "\n"
                  + " Found:\n" + _existingTResourceDetail);
        }
        final HashMap<String, TableInfo.Column> _columnsTRadioListCache = new HashMap<String, TableInfo.Column>(3);
        // labelTypeId is declared first but gets key position 2, because the CREATE statement
        // lists PRIMARY KEY(`entityType`, `labelTypeId`).
        _columnsTRadioListCache.put("labelTypeId", new TableInfo.Column("labelTypeId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTRadioListCache.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTRadioListCache.put("entityList", new TableInfo.Column("entityList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTRadioListCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTRadioListCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTRadioListCache = new TableInfo("t_radio_list_cache", _columnsTRadioListCache, _foreignKeysTRadioListCache, _indicesTRadioListCache);
        final TableInfo _existingTRadioListCache = TableInfo.read(_db, "t_radio_list_cache");
        if (! _infoTRadioListCache.equals(_existingTRadioListCache)) {
          return new RoomOpenHelper.ValidationResult(false, "t_radio_list_cache(dalsanex.ixrovik.elder.db.entities.RadioListCache).\n"
                  + " Expected:\n" + _infoTRadioListCache + "\n"
                  + " Found:\n" + _existingTRadioListCache);
        }
        final HashMap<String, TableInfo.Column> _columnsTRadioPlayRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsTRadioPlayRecord.put("labelTypeId", new TableInfo.Column("labelTypeId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTRadioPlayRecord.put("currentPlayId", new TableInfo.Column("currentPlayId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTRadioPlayRecord.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTRadioPlayRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTRadioPlayRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTRadioPlayRecord = new TableInfo("t_radio_play_record", _columnsTRadioPlayRecord, _foreignKeysTRadioPlayRecord, _indicesTRadioPlayRecord);
        final TableInfo _existingTRadioPlayRecord = TableInfo.read(_db, "t_radio_play_record");
        if (! _infoTRadioPlayRecord.equals(_existingTRadioPlayRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "t_radio_play_record(dalsanex.ixrovik.elder.db.entities.RadioPlayRecord).\n"
                  + " Expected:\n" + _infoTRadioPlayRecord + "\n"
                  + " Found:\n" + _existingTRadioPlayRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsTUserCollect = new HashMap<String, TableInfo.Column>(5);
        _columnsTUserCollect.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserCollect.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserCollect.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserCollect.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUserCollect.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTUserCollect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTUserCollect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTUserCollect = new TableInfo("t_user_collect", _columnsTUserCollect, _foreignKeysTUserCollect, _indicesTUserCollect);
        final TableInfo _existingTUserCollect = TableInfo.read(_db, "t_user_collect");
        if (! _infoTUserCollect.equals(_existingTUserCollect)) {
          return new RoomOpenHelper.ValidationResult(false, "t_user_collect(dalsanex.ixrovik.elder.db.entities.CollectInfoTable).\n"
                  + " Expected:\n" + _infoTUserCollect + "\n"
                  + " Found:\n" + _existingTUserCollect);
        }
        final HashMap<String, TableInfo.Column> _columnsTSearchHistory = new HashMap<String, TableInfo.Column>(2);
        // historyName alone is the key, so storing a search term already present conflicts with
        // its row rather than adding a second one.
        _columnsTSearchHistory.put("historyName", new TableInfo.Column("historyName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSearchHistory.put("searchTime", new TableInfo.Column("searchTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTSearchHistory = new TableInfo("t_search_history", _columnsTSearchHistory, _foreignKeysTSearchHistory, _indicesTSearchHistory);
        final TableInfo _existingTSearchHistory = TableInfo.read(_db, "t_search_history");
        if (! _infoTSearchHistory.equals(_existingTSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "t_search_history(dalsanex.ixrovik.elder.db.entities.SearchHistory).\n"
                  + " Expected:\n" + _infoTSearchHistory + "\n"
                  + " Found:\n" + _existingTSearchHistory);
        }
        // Reached only when all nine tables matched, so the open proceeds with no error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4d90ba26313387e07e6e69f943654ee5", "8e82baac0d100b2e54ff7228cb8d3d5a");
    // The SQLite helper gets the app context, the file name from the Room configuration and the
    // open callback built above, which routes create, upgrade and open events into the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so the SQLite helper implementation is chosen
    // by whoever built that configuration and not by this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because none of these tables has an FTS shadow table and no views are
    // declared.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can only subscribe to tables named here. A table missing from this list would
    // never report changes, even though it exists in the file.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_play_record","t_user_recent","t_play_queue","t_mini_data_cache","t_resource_detail","t_radio_list_cache","t_radio_play_record","t_user_collect","t_search_history");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block on disk I/O.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction starts, and the same handle runs the
    // deletes and the cleanup in the finally block.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine DELETEs run in one transaction, so another reader never sees some tables emptied
      // and others still full.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_play_record`");
      _db.execSQL("DELETE FROM `t_user_recent`");
      _db.execSQL("DELETE FROM `t_play_queue`");
      _db.execSQL("DELETE FROM `t_mini_data_cache`");
      _db.execSQL("DELETE FROM `t_resource_detail`");
      _db.execSQL("DELETE FROM `t_radio_list_cache`");
      _db.execSQL("DELETE FROM `t_radio_play_record`");
      _db.execSQL("DELETE FROM `t_user_collect`");
      _db.execSQL("DELETE FROM `t_search_history`");
      // If any DELETE throws, this line is skipped and endTransaction in the finally block rolls
      // back every delete made so far.
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the cleanup steps, which must run outside it.
      super.endTransaction();
      // A full WAL checkpoint writes the deleted pages back to the main file before VACUUM
      // rebuilds it. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open, for example when this method was called from inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation declares, so Room can
    // check that every required type converter was supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlayRecordDao.class, PlayRecordDaoImpl.getRequiredConverters());
    // The key is the interface SyncRecentListenDao while the converters come from
    // RecentListenDaoImpl, the same class syncRecentListenDao() creates.
    _typeConvertersMap.put(SyncRecentListenDao.class, RecentListenDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PlayQueueDao.class, PlayQueueDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CacheDao.class, CacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ResourceDetailDao.class, ResourceDetailDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RadioListCacheDao.class, RadioListCacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RadioPlayRecordDao.class, RadioPlayRecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CollectDao.class, CollectDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SearchHistoryDao.class, SearchHistoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no auto-migration spec classes have to be supplied when the database is
    // built.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns an empty fixed-size list, so callers may read it but cannot add to it. Version
    // changes therefore rely on migrations or a fallback set on the builder.
    return Arrays.asList();
  }

  @Override
  public PlayRecordDao playRecordDao() {
    // Fast path without locking: once the field is set, every later call returns the same
    // instance.
    if (playRecordDao != null) {
      return playRecordDao;
    } else {
      // Locks on the database object, so the nine getters share one lock and never create two
      // instances of the same DAO.
      synchronized(this) {
        // Checked again under the lock. If two threads both saw null, the first creates the DAO
        // and the second finds it set here and returns that same object.
        if(playRecordDao == null) {
          playRecordDao = new PlayRecordDaoImpl(this);
        }
        return playRecordDao;
      }
    }
  }

  @Override
  public SyncRecentListenDao syncRecentListenDao() {
    // Same double-checked creation as playRecordDao(), storing a RecentListenDaoImpl in
    // userRecentDao.
    if (userRecentDao != null) {
      return userRecentDao;
    } else {
      synchronized(this) {
        if(userRecentDao == null) {
          userRecentDao = new RecentListenDaoImpl(this);
        }
        return userRecentDao;
      }
    }
  }

  @Override
  public PlayQueueDao playQueueDao() {
    // Same lazy, once-only creation, backed by playQueueDao.
    if (playQueueDao != null) {
      return playQueueDao;
    } else {
      synchronized(this) {
        if(playQueueDao == null) {
          playQueueDao = new PlayQueueDaoImpl(this);
        }
        return playQueueDao;
      }
    }
  }

  @Override
  public CacheDao cacheDao() {
    // Same lazy, once-only creation, storing a CacheDaoImpl in miniDataCacheDao.
    if (miniDataCacheDao != null) {
      return miniDataCacheDao;
    } else {
      synchronized(this) {
        if(miniDataCacheDao == null) {
          miniDataCacheDao = new CacheDaoImpl(this);
        }
        return miniDataCacheDao;
      }
    }
  }

  @Override
  public ResourceDetailDao resourceDetailDao() {
    // Same lazy, once-only creation, backed by resourceDetailDao.
    if (resourceDetailDao != null) {
      return resourceDetailDao;
    } else {
      synchronized(this) {
        if(resourceDetailDao == null) {
          resourceDetailDao = new ResourceDetailDaoImpl(this);
        }
        return resourceDetailDao;
      }
    }
  }

  @Override
  public RadioListCacheDao radioListCacheDao() {
    // Same lazy, once-only creation, backed by radioListCacheDao.
    if (radioListCacheDao != null) {
      return radioListCacheDao;
    } else {
      synchronized(this) {
        if(radioListCacheDao == null) {
          radioListCacheDao = new RadioListCacheDaoImpl(this);
        }
        return radioListCacheDao;
      }
    }
  }

  @Override
  public RadioPlayRecordDao radioPlayRecordDao() {
    // Same lazy, once-only creation, backed by radioPlayRecordDao.
    if (radioPlayRecordDao != null) {
      return radioPlayRecordDao;
    } else {
      synchronized(this) {
        if(radioPlayRecordDao == null) {
          radioPlayRecordDao = new RadioPlayRecordDaoImpl(this);
        }
        return radioPlayRecordDao;
      }
    }
  }

  @Override
  public CollectDao collectDao() {
    // Same lazy, once-only creation, storing a CollectDaoImpl in userCollectDao.
    if (userCollectDao != null) {
      return userCollectDao;
    } else {
      synchronized(this) {
        if(userCollectDao == null) {
          userCollectDao = new CollectDaoImpl(this);
        }
        return userCollectDao;
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    // Same lazy, once-only creation, backed by searchHistoryDao.
    if (searchHistoryDao != null) {
      return searchHistoryDao;
    } else {
      synchronized(this) {
        if(searchHistoryDao == null) {
          searchHistoryDao = new SearchHistoryDaoImpl(this);
        }
        return searchHistoryDao;
      }
    }
  }
}
