/*
 * Implements ResourceDetailDao with Room for t_resource_detail, which holds a json string and a
 * version number for each entity type and id. The constructor prepares insert and update adapters.
 * insert runs the insertion adapter in a transaction, and findByEntity binds both keys, reads the
 * first row and builds a ResourceDetailCache from all four columns.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dalsanex.ixrovik.elder.db.entities.ResourceDetailCache;

import java.util.Collections;
import java.util.List;

public final class ResourceDetailDaoImpl implements ResourceDetailDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ResourceDetailCache> __insertionAdapterOfResourceDetailCache;

  private final EntityDeletionOrUpdateAdapter<ResourceDetailCache> __updateAdapterOfResourceDetailCache;

  public ResourceDetailDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResourceDetailCache = new EntityInsertionAdapter<ResourceDetailCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites an existing row with a conflicting key, so storing a newer json
        // and version for the same entity replaces the old pair rather than failing.
        return "INSERT OR REPLACE INTO `t_resource_detail` (`entityType`,`entityId`,`json`,`version`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceDetailCache value) {
        stmt.bindLong(1, value.getEntityType());
        stmt.bindLong(2, value.getEntityId());
        // A null json is stored as SQL NULL, and findByEntity maps it back to null.
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
        stmt.bindLong(4, value.getVersion());
      }
    };
    this.__updateAdapterOfResourceDetailCache = new EntityDeletionOrUpdateAdapter<ResourceDetailCache>(__db) {
      @Override
      public String createQuery() {
        // Positions 5 and 6 repeat entityType and entityId from the same object to select the row,
        // which the SQL text orders as type then id.
        return "UPDATE OR ABORT `t_resource_detail` SET `entityType` = ?,`entityId` = ?,`json` = ?,`version` = ? WHERE `entityType` = ? AND `entityId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceDetailCache value) {
        stmt.bindLong(1, value.getEntityType());
        stmt.bindLong(2, value.getEntityId());
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
        stmt.bindLong(4, value.getVersion());
        stmt.bindLong(5, value.getEntityType());
        stmt.bindLong(6, value.getEntityId());
      }
    };
  }

  @Override
  public void insert(final ResourceDetailCache cache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfResourceDetailCache.insert(cache);
      // Marks the transaction for commit; if insert throws, this is skipped and endTransaction
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ResourceDetailCache findByEntity(final int entityType, final long entityId) {
    // The SQL lists entityId first, so it is bound at position 1 and entityType at 2. For
    // findByEntity(2, 100L) the query sees entityId = 100 and entityType = 2.
    final String _sql = "SELECT * FROM t_resource_detail Where entityId = ? AND entityType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, entityId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, entityType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final ResourceDetailCache _result;
      if(_cursor.moveToFirst()) {
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        final long _tmpEntityId;
        _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result = new ResourceDetailCache(_tmpEntityType,_tmpEntityId,_tmpJson,_tmpVersion);
      } else {
        // With no matching row the method returns null, so callers must check before using the
        // cache.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
