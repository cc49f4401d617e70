/*
 * Implements PlayRecordDao on a RoomDatabase. insert writes one entity through a prepared INSERT
 * OR ABORT, and deleteAll empties the table through a shared statement. getRecord reads back the
 * row with the largest id, maps the renamed columns onto the entity, then sets its id. Inserting
 * never removes older rows; only deleteAll does, and each method commits on its own.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.AuxiliaryRecordEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for t_play_record. Callers clear the table before each insert, so it holds the last
 * played item only.
 */
public final class PlayRecordDaoImpl implements PlayRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuxiliaryRecordEntity> __insertionAdapterOfAuxiliaryRecordEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuxiliaryRecordEntity = new EntityInsertionAdapter<AuxiliaryRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a null or 0 id as NULL so SQLite assigns one; any other id is kept,
        // and a duplicate makes OR ABORT throw.
        return "INSERT OR ABORT INTO `t_play_record` (`dataType`,`playPos`,`totalTime`,`playUrl`,`dataJson`,`playListExtrasDataJson`,`_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuxiliaryRecordEntity value) {
        // Property and column names differ: type goes to dataType, position to playPos, duration
        // to totalTime, json to dataJson and extrasJson to playListExtrasDataJson. getRecord reads
        // the same pairs back.
        stmt.bindLong(1, value.getType());
        stmt.bindLong(2, value.getPosition());
        stmt.bindLong(3, value.getDuration());
        if (value.getPlayUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlayUrl());
        }
        if (value.getJson() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJson());
        }
        if (value.getExtrasJson() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExtrasJson());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_play_record";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AuxiliaryRecordEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction rolls back the insert if it aborts, for example on a duplicate _id.
      __insertionAdapterOfAuxiliaryRecordEntity.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after it, so it is held
    // only for the delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public AuxiliaryRecordEntity getRecord() {
    // Highest _id first, one row: with rows of id 3 and 7 this returns the row with id 7, so if
    // several rows are present the largest id wins.
    final String _sql = "SELECT * FROM t_play_record ORDER BY _id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name; a missing column makes getColumnIndexOrThrow throw
      // before any row is read.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playPos");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTime");
      final int _cursorIndexOfPlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playUrl");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "dataJson");
      final int _cursorIndexOfExtrasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "playListExtrasDataJson");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final AuxiliaryRecordEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpPosition;
        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpPlayUrl;
        if (_cursor.isNull(_cursorIndexOfPlayUrl)) {
          _tmpPlayUrl = null;
        } else {
          _tmpPlayUrl = _cursor.getString(_cursorIndexOfPlayUrl);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpExtrasJson;
        if (_cursor.isNull(_cursorIndexOfExtrasJson)) {
          _tmpExtrasJson = null;
        } else {
          _tmpExtrasJson = _cursor.getString(_cursorIndexOfExtrasJson);
        }
        // The constructor takes six values without the id; setId then copies _id, or null if that
        // column is NULL.
        _result = new AuxiliaryRecordEntity(_tmpType,_tmpPosition,_tmpDuration,_tmpPlayUrl,_tmpJson,_tmpExtrasJson);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
      } else {
        // An empty table gives null, for example right after deleteAll.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed on every path, including a failed column
      // lookup.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
