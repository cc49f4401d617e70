/*
 * Implements CollectDao on a RoomDatabase. Writes go through three prepared statements built once
 * in the constructor: an insert-or-replace adapter, a delete-by-key adapter and a shared DELETE of
 * the whole table. Each write runs inside its own transaction. The tags list passes through one
 * TagConverter instance in both directions, toDbString on write and fromDbString on read, so a
 * list written by insert comes back through findCollect in the same converted form.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dalsanex.ixrovik.elder.db.entities.CollectInfoTable;

import converter.TagConverter;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for t_user_collect. Rows are keyed by entityType and entityId; the tags are stored as
 * one text column through TagConverter.
 */
public final class CollectDaoImpl implements CollectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CollectInfoTable> __insertionAdapterOfCollectInfoTable;

  /**
   * One converter is shared by the insert binding and findCollect, so both directions use the same
   * text format.
   */
  private final TagConverter __tagConverter = new TagConverter();

  private final EntityDeletionOrUpdateAdapter<CollectInfoTable> __deletionAdapterOfCollectInfoTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CollectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollectInfoTable = new EntityInsertionAdapter<CollectInfoTable>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that conflicts on a unique constraint is deleted and the
        // new one is written, so inserting the same item again overwrites its name, cover and
        // tags.
        return "INSERT OR REPLACE INTO `t_user_collect` (`entityType`,`entityId`,`name`,`cover`,`tags`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectInfoTable value) {
        stmt.bindLong(1, value.getEntityType());
        stmt.bindLong(2, value.getEntityId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getCover() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCover());
        }
        // The converter decides the stored text; if it returns null, the column is stored as SQL
        // NULL.
        final String _tmp = __tagConverter.toDbString(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfCollectInfoTable = new EntityDeletionOrUpdateAdapter<CollectInfoTable>(__db) {
      @Override
      public String createQuery() {
        // Deletes by the two key columns; deleting an entity with no matching row changes nothing
        // and does not throw.
        return "DELETE FROM `t_user_collect` WHERE `entityType` = ? AND `entityId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectInfoTable value) {
        stmt.bindLong(1, value.getEntityType());
        stmt.bindLong(2, value.getEntityId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_user_collect";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CollectInfoTable collect) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectInfoTable.insert(collect);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<CollectInfoTable> collects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so if any row fails, none of the earlier
      // rows of the call stay; an empty list commits nothing.
      __insertionAdapterOfCollectInfoTable.insert(collects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CollectInfoTable collect) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCollectInfoTable.handle(collect);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released after it ends,
    // so later calls can reuse the same compiled DELETE.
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
  public CollectInfoTable findCollect(final int entityType, final long entityId) {
    final String _sql = "SELECT * FROM t_user_collect Where entityType = ? AND entityId = ?";
    // Two arguments are bound by position, 1 for entityType and 2 for entityId, matching the order
    // of the placeholders in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, entityType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, entityId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final CollectInfoTable _result;
      // At most one row is read; when no row has that type and id, the result is null.
      if(_cursor.moveToFirst()) {
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        final long _tmpEntityId;
        _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        // tags is not a constructor argument, so it is set after construction.
        _result = new CollectInfoTable(_tmpEntityType,_tmpEntityId,_tmpName,_tmpCover);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTags);
        }
        // A NULL tags column is passed to fromDbString as null, and the converter decides what
        // that becomes.
        _result.setTags(__tagConverter.fromDbString(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are freed even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * TagConverter is created directly by this class, so no converter instance has to be supplied to
   * the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
