/*
 * Implements RadioPlayRecordDao against t_radio_play_record with Room. The constructor prepares
 * insert and update adapters bound to the database. insert wraps the insertion adapter in a
 * transaction, and findByLabelTypeId reads one row into a RadioPlayRecord. Every column is
 * numeric, so no converter or null handling is involved.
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

import dalsanex.ixrovik.elder.db.entities.RadioPlayRecord;

import java.util.Collections;
import java.util.List;

public final class RadioPlayRecordDaoImpl implements RadioPlayRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RadioPlayRecord> __insertionAdapterOfRadioPlayRecord;

  private final EntityDeletionOrUpdateAdapter<RadioPlayRecord> __updateAdapterOfRadioPlayRecord;

  public RadioPlayRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioPlayRecord = new EntityInsertionAdapter<RadioPlayRecord>(__db) {
      @Override
      public String createQuery() {
        // Column order here must match the bind positions below: labelTypeId at 1, currentPlayId
        // at 2 and entityType at 3. OR REPLACE overwrites a row with a conflicting key.
        return "INSERT OR REPLACE INTO `t_radio_play_record` (`labelTypeId`,`currentPlayId`,`entityType`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioPlayRecord value) {
        stmt.bindLong(1, value.getLabelTypeId());
        stmt.bindLong(2, value.getCurrentPlayId());
        stmt.bindLong(3, value.getEntityType());
      }
    };
    this.__updateAdapterOfRadioPlayRecord = new EntityDeletionOrUpdateAdapter<RadioPlayRecord>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the values at positions 4 and 5, taken from the same record, so
        // the record's own entityType and labelTypeId choose the row to change.
        return "UPDATE OR ABORT `t_radio_play_record` SET `labelTypeId` = ?,`currentPlayId` = ?,`entityType` = ? WHERE `entityType` = ? AND `labelTypeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioPlayRecord value) {
        stmt.bindLong(1, value.getLabelTypeId());
        stmt.bindLong(2, value.getCurrentPlayId());
        stmt.bindLong(3, value.getEntityType());
        stmt.bindLong(4, value.getEntityType());
        stmt.bindLong(5, value.getLabelTypeId());
      }
    };
  }

  @Override
  public void insert(final RadioPlayRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRadioPlayRecord.insert(record);
      // Without this call endTransaction rolls back, which is what happens when insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RadioPlayRecord findByLabelTypeId(final int labelTypeId) {
    // entityType is fixed at 0 in the SQL, so a call with labelTypeId 3 matches only the row with
    // labelTypeId 3 and entityType 0.
    final String _sql = "SELECT * FROM t_radio_play_record Where labelTypeId = ? AND entityType = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, labelTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabelTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "labelTypeId");
      final int _cursorIndexOfCurrentPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPlayId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final RadioPlayRecord _result;
      if(_cursor.moveToFirst()) {
        final int _tmpLabelTypeId;
        _tmpLabelTypeId = _cursor.getInt(_cursorIndexOfLabelTypeId);
        final long _tmpCurrentPlayId;
        // currentPlayId is read as a long, while both type columns are read as int.
        _tmpCurrentPlayId = _cursor.getLong(_cursorIndexOfCurrentPlayId);
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        _result = new RadioPlayRecord(_tmpLabelTypeId,_tmpCurrentPlayId,_tmpEntityType);
      } else {
        // No matching row gives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
