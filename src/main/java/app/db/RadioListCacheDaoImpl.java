/*
 * Stores and reads cached list entries in t_radio_list_cache through Room. The constructor builds
 * statement adapters tied to the given database. insert runs the insertion adapter inside its own
 * transaction, and findByLabelTypeId runs a pooled query and maps the first row back to an entity.
 * The entity list is kept as text: EntityListConverter turns it into a string on write and back
 * into a list on read.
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

import dalsanex.ixrovik.elder.db.entities.RadioListCache;

import converter.EntityListConverter;

import java.util.Collections;
import java.util.List;

public final class RadioListCacheDaoImpl implements RadioListCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RadioListCache> __insertionAdapterOfRadioListCache;

  private final EntityListConverter __entityListConverter = new EntityListConverter();

  private final EntityDeletionOrUpdateAdapter<RadioListCache> __updateAdapterOfRadioListCache;

  public RadioListCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioListCache = new EntityInsertionAdapter<RadioListCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with a conflicting key overwrite the existing one, so inserting
        // the same key twice acts as an upsert.
        return "INSERT OR REPLACE INTO `t_radio_list_cache` (`labelTypeId`,`entityType`,`entityList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioListCache value) {
        stmt.bindLong(1, value.getLabelTypeId());
        stmt.bindLong(2, value.getEntityType());
        final String _tmp = __entityListConverter.fromEntityList(value.getEntityList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__updateAdapterOfRadioListCache = new EntityDeletionOrUpdateAdapter<RadioListCache>(__db) {
      @Override
      public String createQuery() {
        // Parameters 4 and 5 repeat entityType and labelTypeId to locate the existing row, so that
        // pair identifies the row being updated.
        return "UPDATE OR ABORT `t_radio_list_cache` SET `labelTypeId` = ?,`entityType` = ?,`entityList` = ? WHERE `entityType` = ? AND `labelTypeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioListCache value) {
        stmt.bindLong(1, value.getLabelTypeId());
        stmt.bindLong(2, value.getEntityType());
        final String _tmp = __entityListConverter.fromEntityList(value.getEntityList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getEntityType());
        stmt.bindLong(5, value.getLabelTypeId());
      }
    };
  }

  @Override
  public void insert(final RadioListCache cache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRadioListCache.insert(cache);
      // endTransaction commits only if this line was reached; an exception from insert skips it
      // and the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RadioListCache findByLabelTypeId(final int labelTypeId) {
    // entityType is fixed at 0, so findByLabelTypeId(5) returns the row with labelTypeId 5 and
    // entityType 0, and never one with entityType 1.
    final String _sql = "SELECT * FROM t_radio_list_cache Where labelTypeId = ? AND entityType = 0";
    // The query object comes from Room's shared pool and must be released in the finally block so
    // it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, labelTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabelTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "labelTypeId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfEntityList = CursorUtil.getColumnIndexOrThrow(_cursor, "entityList");
      final RadioListCache _result;
      // Only the first row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpLabelTypeId;
        _tmpLabelTypeId = _cursor.getInt(_cursorIndexOfLabelTypeId);
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        _result = new RadioListCache(_tmpLabelTypeId,_tmpEntityType);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEntityList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEntityList);
        }
        // The list is not a constructor argument, so it is set afterwards from the decoded column
        // text, which may be null.
        _result.setEntityList(__entityListConverter.toEntityList(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
