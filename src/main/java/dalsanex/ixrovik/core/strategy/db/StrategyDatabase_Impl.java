/*
 * Concrete Room database for the t_strategy table. It builds the SQLite open helper with create,
 * drop, open and schema-validation callbacks, tracks t_strategy for invalidation, clears the table
 * on request and lazily creates a single StrategyDao. Room calls createOpenHelper and
 * createInvalidationTracker while it builds the database. The DAO and clearAllTables then work
 * through the helper that createOpenHelper returned.
 */
package dalsanex.ixrovik.core.strategy.db;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import data.strategy.StrategyDao;
import data.strategy.StrategyDao_Impl;

public final class StrategyDatabase_Impl extends StrategyDatabase {
  /**
   * volatile so that the double-checked creation in getStrategyDao publishes a fully built DAO to
   * other threads.
   */
  private volatile StrategyDao _strategyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate's 1 is the schema version. RoomOpenHelper compares the first hash with the one
    // stored in room_master_table to detect a schema change, and it also accepts the second,
    // legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must agree with onValidateSchema. For example, quantity REAL
        // NOT NULL DEFAULT 0 pairs with Column("quantity", "REAL", true, 0, "0"); otherwise
        // opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_strategy` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `strategyMark` TEXT DEFAULT NULL, `name` TEXT DEFAULT NULL, `incDecValue` TEXT DEFAULT NULL, `quantity` REAL NOT NULL DEFAULT 0, `type` INTEGER NOT NULL DEFAULT 0, `strategyMagor` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row records the identity hash so that later opens can confirm the stored
        // schema matches this class.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd5872a5826e6eba03580172802b3486b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the user table for a destructive migration, then notifies each registered
        // callback.
        _db.execSQL("DROP TABLE IF EXISTS `t_strategy`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so a callback
        // can already query and observe changes.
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
        // Removes Room's FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table shape and compares it with what SQLite reports. Column
        // arguments are name, type, not-null, primary-key position (0 for none) and default, so id
        // is the only key column. Any difference fails validation, and the message contains both
        // shapes.
        final HashMap<String, TableInfo.Column> _columnsTStrategy = new HashMap<String, TableInfo.Column>(7);
        _columnsTStrategy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTStrategy.put("strategyMark", new TableInfo.Column("strategyMark", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsTStrategy.put("name", new TableInfo.Column("name", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsTStrategy.put("incDecValue", new TableInfo.Column("incDecValue", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsTStrategy.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTStrategy.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTStrategy.put("strategyMagor", new TableInfo.Column("strategyMagor", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTStrategy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTStrategy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTStrategy = new TableInfo("t_strategy", _columnsTStrategy, _foreignKeysTStrategy, _indicesTStrategy);
        final TableInfo _existingTStrategy = TableInfo.read(_db, "t_strategy");
        if (! _infoTStrategy.equals(_existingTStrategy)) {
          return new RoomOpenHelper.ValidationResult(false, "t_strategy(dalsanex.ixrovik.core.strategy.db.entity.StrategyItem).\n"
                  + " Expected:\n" + _infoTStrategy + "\n"
                  + " Found:\n" + _existingTStrategy);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d5872a5826e6eba03580172802b3486b", "d1d7d20db92c0d7a3994e37bd04d98e7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only t_strategy itself is observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_strategy");
  }

  @Override
  public void clearAllTables() {
    // Main-thread calls are rejected, and the delete runs inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_strategy`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint flushes the delete into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the type converters its implementation requires.
    _typeConvertersMap.put(StrategyDao.class, StrategyDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations, consistent with the empty spec set above.
    return Arrays.asList();
  }

  @Override
  public StrategyDao getStrategyDao() {
    // The fast path skips locking once the DAO exists; the synchronized re-check ensures only one
    // StrategyDao_Impl is built per database.
    if (_strategyDao != null) {
      return _strategyDao;
    } else {
      synchronized(this) {
        if(_strategyDao == null) {
          _strategyDao = new StrategyDao_Impl(this);
        }
        return _strategyDao;
      }
    }
  }
}
