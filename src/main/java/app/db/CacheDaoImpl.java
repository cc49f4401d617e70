/*
 * Implements CacheDao on a RoomDatabase with hand-bound SQLite statements. insert binds an entity
 * into a prepared INSERT OR REPLACE inside a transaction. query binds the key into a pooled
 * statement, reads at most the first matching row and maps its columns back into a MiniDataCache.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dalsanex.ixrovik.elder.db.entities.MiniDataCache;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for t_mini_data_cache. One JSON text and a version number per key.
 */
public final class CacheDaoImpl implements CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MiniDataCache> __insertionAdapterOfMiniDataCache;

  public CacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles createQuery once and reuses it for every insert, calling bind to fill
    // the three placeholders in column order.
    this.__insertionAdapterOfMiniDataCache = new EntityInsertionAdapter<MiniDataCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_mini_data_cache` (`key`,`jsonData`,`version`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MiniDataCache value) {
        // Null text fields are bound as SQL NULL because bindString does not accept null.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getJsonData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJsonData());
        }
        stmt.bindLong(3, value.getVersion());
      }
    };
  }

  @Override
  public void insert(final MiniDataCache cache) {
    __db.assertNotSuspendingTransaction();
    // The transaction makes the replace atomic: if the insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMiniDataCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MiniDataCache query(final String key) {
    final String _sql = "SELECT * FROM t_mini_data_cache Where `key` = ?";
    // acquire takes a statement from Room's shared pool sized for one argument, so it must be
    // released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonData");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final MiniDataCache _result;
      // Only the first row is read; with no match the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpJsonData;
        if (_cursor.isNull(_cursorIndexOfJsonData)) {
          _tmpJsonData = null;
        } else {
          _tmpJsonData = _cursor.getString(_cursorIndexOfJsonData);
        }
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result = new MiniDataCache(_tmpKey,_tmpJsonData,_tmpVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even when a column lookup throws, so
      // neither is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
