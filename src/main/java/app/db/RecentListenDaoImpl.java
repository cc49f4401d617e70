/*
 * Stores and reads SyncRecentListen rows in the t_user_recent table through a Room database. The
 * constructor builds four reusable statements: an insert-or-replace, a delete and an update that
 * both pick a row by entityType plus bookId, and a delete of every row. Each write method runs its
 * statement inside a transaction that commits only when the statement completes. Each read method
 * binds its arguments into a pooled RoomSQLiteQuery, walks the cursor and copies every column into
 * a new SyncRecentListen. One TagConverter instance, held in a field, turns the tags value into a
 * string column on write and back on read.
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

import dalsanex.ixrovik.elder.db.entities.SyncRecentListen;

import converter.TagConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SyncRecentListenDao over the single RoomDatabase given to the constructor; every
 * adapter, shared statement and query below runs against that one database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentListenDaoImpl implements SyncRecentListenDao {
  // Database used to open transactions, run queries and make the thread check that starts each
  // method; each adapter below was also built against it.
  private final RoomDatabase __db;

  // Writes a whole entity as a new row. The statement text comes from createQuery and is reused by
  // every insert call.
  private final EntityInsertionAdapter<SyncRecentListen> __insertionAdapterOfSyncRecentListen;

  // Removes the row whose entityType and bookId equal those of the passed entity; the entity's
  // other fields play no part in the match.
  private final EntityDeletionOrUpdateAdapter<SyncRecentListen> __deletionAdapterOfSyncRecentListen;

  // Rewrites all 18 columns of the row picked by the entity's entityType and bookId.
  private final EntityDeletionOrUpdateAdapter<SyncRecentListen> __updateAdapterOfSyncRecentListen;

  // Statement behind clear(). It has to be taken with acquire and given back with release, and
  // clear() does both.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Single converter shared by both bind methods and by every read method. Tags go through
  // toDbString on write and through fromDbString on read, so the two must stay inverse for a row
  // to read back the tags it was written with.
  private final TagConverter __tagConverter = new TagConverter();

  // Only wires the three adapters and the shared statement to the database. Each one supplies its
  // SQL through createQuery and its values through bind.
  public RecentListenDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncRecentListen = new EntityInsertionAdapter<SyncRecentListen>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with a unique or primary-key constraint makes
        // SQLite delete the old row and insert this one. Inserting the same key twice therefore
        // overwrites every column, not only the fields that changed. The 18 placeholders are
        // filled by position in the order of the column list.
        return "INSERT OR REPLACE INTO `t_user_recent` (`bookId`,`updateState`,`name`,`sum`,`listpos`,`pagenum`,`playpos`,`id`,`sonId`,`entityType`,`date`,`cover`,`source`,`userNick`,`updateType`,`addSum`,`playCountTime`,`tags`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRecentListen value) {
        // Each bind index must match that column's position in the INSERT list: 1 is bookId, 3 is
        // name, 11 is date, 18 is tags. Moving a column in the SQL without renumbering here writes
        // values into the wrong columns.
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getUpdateState());
        // name, date, cover and userNick are the string fields. Each is bound as SQL NULL when its
        // getter returns null, because bindString is never given a null. Numeric fields always go
        // through bindLong.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getSum());
        stmt.bindLong(5, value.getListpos());
        stmt.bindLong(6, value.getPagenum());
        stmt.bindLong(7, value.getPlaypos());
        stmt.bindLong(8, value.getId());
        stmt.bindLong(9, value.getSonId());
        stmt.bindLong(10, value.getEntityType());
        if (value.getDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDate());
        }
        if (value.getCover() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCover());
        }
        stmt.bindLong(13, value.getSource());
        if (value.getUserNick() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserNick());
        }
        stmt.bindLong(15, value.getUpdateType());
        stmt.bindLong(16, value.getAddSum());
        stmt.bindLong(17, value.getPlayCountTime());
        // Tags are turned into one string before binding. If the converter returns null, the
        // column is stored as SQL NULL.
        final String _tmp = __tagConverter.toDbString(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSyncRecentListen = new EntityDeletionOrUpdateAdapter<SyncRecentListen>(__db) {
      @Override
      public String createQuery() {
        // A row matches only when both keys are equal. An entity with no matching row deletes
        // nothing and raises no error.
        return "DELETE FROM `t_user_recent` WHERE `entityType` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRecentListen value) {
        // Binding follows the WHERE clause: entityType fills the first placeholder and bookId the
        // second.
        stmt.bindLong(1, value.getEntityType());
        stmt.bindLong(2, value.getBookId());
      }
    };
    this.__updateAdapterOfSyncRecentListen = new EntityDeletionOrUpdateAdapter<SyncRecentListen>(__db) {
      @Override
      public String createQuery() {
        // The 18 SET values take placeholders 1 to 18 and the WHERE keys take 19 and 20. Under OR
        // ABORT, a constraint violation stops the statement, undoes its changes and raises an
        // exception. If no row has the given key, nothing changes and no error is raised.
        return "UPDATE OR ABORT `t_user_recent` SET `bookId` = ?,`updateState` = ?,`name` = ?,`sum` = ?,`listpos` = ?,`pagenum` = ?,`playpos` = ?,`id` = ?,`sonId` = ?,`entityType` = ?,`date` = ?,`cover` = ?,`source` = ?,`userNick` = ?,`updateType` = ?,`addSum` = ?,`playCountTime` = ?,`tags` = ? WHERE `entityType` = ? AND `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRecentListen value) {
        // Indices 1 to 18 follow the same column order as the insert adapter, so both bind methods
        // must change together when a column is added or moved.
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getUpdateState());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getSum());
        stmt.bindLong(5, value.getListpos());
        stmt.bindLong(6, value.getPagenum());
        stmt.bindLong(7, value.getPlaypos());
        stmt.bindLong(8, value.getId());
        stmt.bindLong(9, value.getSonId());
        stmt.bindLong(10, value.getEntityType());
        if (value.getDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDate());
        }
        if (value.getCover() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCover());
        }
        stmt.bindLong(13, value.getSource());
        if (value.getUserNick() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserNick());
        }
        stmt.bindLong(15, value.getUpdateType());
        stmt.bindLong(16, value.getAddSum());
        stmt.bindLong(17, value.getPlayCountTime());
        final String _tmp = __tagConverter.toDbString(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp);
        }
        // The WHERE keys come from the same entity as the SET values. bookId and entityType are
        // therefore written back unchanged, and an update cannot move a row to another key.
        stmt.bindLong(19, value.getEntityType());
        stmt.bindLong(20, value.getBookId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so running it removes every row in the table.
        final String _query = "DELETE FROM t_user_recent";
        return _query;
      }
    };
  }

  // Inserts or replaces one row inside its own transaction. If the adapter throws,
  // setTransactionSuccessful is skipped and endTransaction rolls the write back.
  @Override
  public void insert(final SyncRecentListen book) {
    // Room's check that this call is not made from inside a suspending transaction. It throws
    // before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncRecentListen.insert(book);
      // Marks the transaction for commit only after the insert has returned. endTransaction in the
      // finally block then commits, or rolls back if this line was never reached.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row matching the entity's entityType and bookId inside a transaction. The count
  // that handle returns is not passed on, so a caller cannot tell whether a row was found.
  @Override
  public void delete(final SyncRecentListen entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity with the deletion adapter's bind and runs the DELETE once.
      __deletionAdapterOfSyncRecentListen.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row matching the entity's entityType and bookId inside a transaction. As with
  // delete, the count of changed rows is dropped, so an update of a missing row returns normally.
  @Override
  public void update(final SyncRecentListen entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure under OR ABORT surfaces here as an exception. The finally block then
      // ends the transaction without a commit.
      __updateAdapterOfSyncRecentListen.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction, using the shared statement built in the constructor.
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts. It is given back in the finally block
    // after endTransaction, so it is returned even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release has to follow every acquire. Skipping it would keep the shared statement held
      // after this call.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Returns the first row matching both keys, or null when none matches. The parameters arrive as
  // (bookId, entityType), but the SQL names entityType first, so entityType is bound to
  // placeholder 1 and bookId to placeholder 2. For example, findByEntityAndType(42, 3) runs with
  // entityType = 3 and bookId = 42.
  @Override
  public SyncRecentListen findByEntityAndType(final long bookId, final int entityType) {
    final String _sql = "SELECT * FROM t_user_recent Where entityType = ? AND bookId = ?";
    // Takes a query object with room for 2 arguments from Room's pool. The finally block hands it
    // back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, entityType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    __db.assertNotSuspendingTransaction();
    // The third argument is false and no cancellation signal is given, so the query runs to the
    // end and the cursor is read directly.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before any row is read. A column missing from
      // the result throws here instead of reading a wrong index later.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "updateState");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfListpos = CursorUtil.getColumnIndexOrThrow(_cursor, "listpos");
      final int _cursorIndexOfPagenum = CursorUtil.getColumnIndexOrThrow(_cursor, "pagenum");
      final int _cursorIndexOfPlaypos = CursorUtil.getColumnIndexOrThrow(_cursor, "playpos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSonId = CursorUtil.getColumnIndexOrThrow(_cursor, "sonId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserNick = CursorUtil.getColumnIndexOrThrow(_cursor, "userNick");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfAddSum = CursorUtil.getColumnIndexOrThrow(_cursor, "addSum");
      final int _cursorIndexOfPlayCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playCountTime");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final SyncRecentListen _result;
      // Only the first row is read. Any further matches are ignored, and an empty result gives
      // null.
      if (_cursor.moveToFirst()) {
        _result = new SyncRecentListen();
        _result.setBookId(_cursor.getLong(_cursorIndexOfBookId));
        _result.setUpdateState(_cursor.getInt(_cursorIndexOfUpdateState));
        final String _tmpName;
        // Each nullable string column is checked with isNull, so an SQL NULL stays a Java null
        // instead of being read as text.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        _result.setSum(_cursor.getInt(_cursorIndexOfSum));
        _result.setListpos(_cursor.getInt(_cursorIndexOfListpos));
        _result.setPagenum(_cursor.getInt(_cursorIndexOfPagenum));
        _result.setPlaypos(_cursor.getInt(_cursorIndexOfPlaypos));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        // bookId, sonId and playCountTime are read with getLong. The other numeric columns are
        // read with getInt, matching the setter types.
        _result.setSonId(_cursor.getLong(_cursorIndexOfSonId));
        _result.setEntityType(_cursor.getInt(_cursorIndexOfEntityType));
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _result.setDate(_tmpDate);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _result.setCover(_tmpCover);
        _result.setSource(_cursor.getInt(_cursorIndexOfSource));
        final String _tmpUserNick;
        if (_cursor.isNull(_cursorIndexOfUserNick)) {
          _tmpUserNick = null;
        } else {
          _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        }
        _result.setUserNick(_tmpUserNick);
        _result.setUpdateType(_cursor.getInt(_cursorIndexOfUpdateType));
        _result.setAddSum(_cursor.getInt(_cursorIndexOfAddSum));
        _result.setPlayCountTime(_cursor.getLong(_cursorIndexOfPlayCountTime));
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        // The raw tags string, which may be null, goes to fromDbString, and whatever it returns is
        // stored on the entity unchanged.
        _result.setTags(__tagConverter.fromDbString(_tmpTags));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query object to the pool in both the return path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same SQL and binding as findByEntityAndType, but takes its parameters in (entityType,
  // bookId) order. findByEntity(3, 42) therefore returns the same row as findByEntityAndType(42,
  // 3), or null when there is none.
  @Override
  public SyncRecentListen findByEntity(final int entityType, final long bookId) {
    final String _sql = "SELECT * FROM t_user_recent Where entityType = ? AND bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, entityType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    // Same thread check as in the write methods. Here it runs after binding and before the cursor
    // is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "updateState");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfListpos = CursorUtil.getColumnIndexOrThrow(_cursor, "listpos");
      final int _cursorIndexOfPagenum = CursorUtil.getColumnIndexOrThrow(_cursor, "pagenum");
      final int _cursorIndexOfPlaypos = CursorUtil.getColumnIndexOrThrow(_cursor, "playpos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSonId = CursorUtil.getColumnIndexOrThrow(_cursor, "sonId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserNick = CursorUtil.getColumnIndexOrThrow(_cursor, "userNick");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfAddSum = CursorUtil.getColumnIndexOrThrow(_cursor, "addSum");
      final int _cursorIndexOfPlayCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playCountTime");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final SyncRecentListen _result;
      // As above, only the first matching row is mapped, and null is returned when nothing
      // matches.
      if (_cursor.moveToFirst()) {
        _result = new SyncRecentListen();
        _result.setBookId(_cursor.getLong(_cursorIndexOfBookId));
        _result.setUpdateState(_cursor.getInt(_cursorIndexOfUpdateState));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        _result.setSum(_cursor.getInt(_cursorIndexOfSum));
        _result.setListpos(_cursor.getInt(_cursorIndexOfListpos));
        _result.setPagenum(_cursor.getInt(_cursorIndexOfPagenum));
        _result.setPlaypos(_cursor.getInt(_cursorIndexOfPlaypos));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setSonId(_cursor.getLong(_cursorIndexOfSonId));
        _result.setEntityType(_cursor.getInt(_cursorIndexOfEntityType));
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _result.setDate(_tmpDate);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _result.setCover(_tmpCover);
        _result.setSource(_cursor.getInt(_cursorIndexOfSource));
        final String _tmpUserNick;
        if (_cursor.isNull(_cursorIndexOfUserNick)) {
          _tmpUserNick = null;
        } else {
          _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        }
        _result.setUserNick(_tmpUserNick);
        _result.setUpdateType(_cursor.getInt(_cursorIndexOfUpdateType));
        _result.setAddSum(_cursor.getInt(_cursorIndexOfAddSum));
        _result.setPlayCountTime(_cursor.getLong(_cursorIndexOfPlayCountTime));
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        // Tags are converted on the way out exactly as in findByEntityAndType.
        _result.setTags(__tagConverter.fromDbString(_tmpTags));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose updateType is 0 or 1, newest date first. SQLite sorts NULL below all
  // other values, so rows with a NULL date come last in this descending order. With no matching
  // rows the result is an empty list, never null.
  @Override
  public List<SyncRecentListen> findVisible() {
    final String _sql = "SELECT * FROM t_user_recent Where updateType = 0 OR updateType = 1 ORDER BY date DESC";
    // The SQL has no placeholders, so the query is taken from the pool with zero arguments and
    // nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "updateState");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfListpos = CursorUtil.getColumnIndexOrThrow(_cursor, "listpos");
      final int _cursorIndexOfPagenum = CursorUtil.getColumnIndexOrThrow(_cursor, "pagenum");
      final int _cursorIndexOfPlaypos = CursorUtil.getColumnIndexOrThrow(_cursor, "playpos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSonId = CursorUtil.getColumnIndexOrThrow(_cursor, "sonId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserNick = CursorUtil.getColumnIndexOrThrow(_cursor, "userNick");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfAddSum = CursorUtil.getColumnIndexOrThrow(_cursor, "addSum");
      final int _cursorIndexOfPlayCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playCountTime");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      // The list is pre-sized to the row count. It is filled in cursor order, so the ORDER BY from
      // the SQL is kept.
      final List<SyncRecentListen> _result = new ArrayList<SyncRecentListen>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops when it returns false.
      while (_cursor.moveToNext()) {
        final SyncRecentListen _item;
        _item = new SyncRecentListen();
        _item.setBookId(_cursor.getLong(_cursorIndexOfBookId));
        _item.setUpdateState(_cursor.getInt(_cursorIndexOfUpdateState));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _item.setSum(_cursor.getInt(_cursorIndexOfSum));
        _item.setListpos(_cursor.getInt(_cursorIndexOfListpos));
        _item.setPagenum(_cursor.getInt(_cursorIndexOfPagenum));
        _item.setPlaypos(_cursor.getInt(_cursorIndexOfPlaypos));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setSonId(_cursor.getLong(_cursorIndexOfSonId));
        _item.setEntityType(_cursor.getInt(_cursorIndexOfEntityType));
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _item.setCover(_tmpCover);
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        final String _tmpUserNick;
        if (_cursor.isNull(_cursorIndexOfUserNick)) {
          _tmpUserNick = null;
        } else {
          _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        }
        _item.setUserNick(_tmpUserNick);
        _item.setUpdateType(_cursor.getInt(_cursorIndexOfUpdateType));
        _item.setAddSum(_cursor.getInt(_cursorIndexOfAddSum));
        _item.setPlayCountTime(_cursor.getLong(_cursorIndexOfPlayCountTime));
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        // A new entity is built for every row. Each list element is a separate object, with its
        // tags decoded separately.
        _item.setTags(__tagConverter.fromDbString(_tmpTags));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose updateType is 0 or 2. The SQL has no ORDER BY, so the list follows
  // whatever order SQLite returns and callers must not rely on it. Rows with updateType 0 appear
  // both here and in findVisible.
  @Override
  public List<SyncRecentListen> findSyncable() {
    final String _sql = "SELECT * FROM t_user_recent Where updateType = 0 OR updateType = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "updateState");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfListpos = CursorUtil.getColumnIndexOrThrow(_cursor, "listpos");
      final int _cursorIndexOfPagenum = CursorUtil.getColumnIndexOrThrow(_cursor, "pagenum");
      final int _cursorIndexOfPlaypos = CursorUtil.getColumnIndexOrThrow(_cursor, "playpos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSonId = CursorUtil.getColumnIndexOrThrow(_cursor, "sonId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserNick = CursorUtil.getColumnIndexOrThrow(_cursor, "userNick");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfAddSum = CursorUtil.getColumnIndexOrThrow(_cursor, "addSum");
      final int _cursorIndexOfPlayCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playCountTime");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      // An empty result gives an empty list, never null.
      final List<SyncRecentListen> _result = new ArrayList<SyncRecentListen>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncRecentListen _item;
        _item = new SyncRecentListen();
        _item.setBookId(_cursor.getLong(_cursorIndexOfBookId));
        _item.setUpdateState(_cursor.getInt(_cursorIndexOfUpdateState));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _item.setSum(_cursor.getInt(_cursorIndexOfSum));
        _item.setListpos(_cursor.getInt(_cursorIndexOfListpos));
        _item.setPagenum(_cursor.getInt(_cursorIndexOfPagenum));
        _item.setPlaypos(_cursor.getInt(_cursorIndexOfPlaypos));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setSonId(_cursor.getLong(_cursorIndexOfSonId));
        _item.setEntityType(_cursor.getInt(_cursorIndexOfEntityType));
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _item.setCover(_tmpCover);
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        final String _tmpUserNick;
        if (_cursor.isNull(_cursorIndexOfUserNick)) {
          _tmpUserNick = null;
        } else {
          _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        }
        _item.setUserNick(_tmpUserNick);
        _item.setUpdateType(_cursor.getInt(_cursorIndexOfUpdateType));
        _item.setAddSum(_cursor.getInt(_cursorIndexOfAddSum));
        _item.setPlayCountTime(_cursor.getLong(_cursorIndexOfPlayCountTime));
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        // Same tags conversion as the other readers: a NULL column is handed to fromDbString as
        // null.
        _item.setTags(__tagConverter.fromDbString(_tmpTags));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose updateType equals the argument exactly, newest date first. For example,
  // findByUpdateType(2) returns only rows with updateType 2. findSyncable includes those rows but
  // findVisible leaves them out.
  @Override
  public List<SyncRecentListen> findByUpdateType(final int updateType) {
    final String _sql = "SELECT * FROM t_user_recent Where updateType = ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for bindLong, so negative values are bound as they are.
    _statement.bindLong(_argIndex, updateType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "updateState");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfListpos = CursorUtil.getColumnIndexOrThrow(_cursor, "listpos");
      final int _cursorIndexOfPagenum = CursorUtil.getColumnIndexOrThrow(_cursor, "pagenum");
      final int _cursorIndexOfPlaypos = CursorUtil.getColumnIndexOrThrow(_cursor, "playpos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSonId = CursorUtil.getColumnIndexOrThrow(_cursor, "sonId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserNick = CursorUtil.getColumnIndexOrThrow(_cursor, "userNick");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfAddSum = CursorUtil.getColumnIndexOrThrow(_cursor, "addSum");
      final int _cursorIndexOfPlayCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playCountTime");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      // The list is sized from the cursor count and filled in date-descending order; no rows gives
      // an empty list.
      final List<SyncRecentListen> _result = new ArrayList<SyncRecentListen>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncRecentListen _item;
        _item = new SyncRecentListen();
        _item.setBookId(_cursor.getLong(_cursorIndexOfBookId));
        _item.setUpdateState(_cursor.getInt(_cursorIndexOfUpdateState));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _item.setSum(_cursor.getInt(_cursorIndexOfSum));
        _item.setListpos(_cursor.getInt(_cursorIndexOfListpos));
        _item.setPagenum(_cursor.getInt(_cursorIndexOfPagenum));
        _item.setPlaypos(_cursor.getInt(_cursorIndexOfPlaypos));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setSonId(_cursor.getLong(_cursorIndexOfSonId));
        _item.setEntityType(_cursor.getInt(_cursorIndexOfEntityType));
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _item.setCover(_tmpCover);
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        final String _tmpUserNick;
        if (_cursor.isNull(_cursorIndexOfUserNick)) {
          _tmpUserNick = null;
        } else {
          _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        }
        _item.setUserNick(_tmpUserNick);
        _item.setUpdateType(_cursor.getInt(_cursorIndexOfUpdateType));
        _item.setAddSum(_cursor.getInt(_cursorIndexOfAddSum));
        _item.setPlayCountTime(_cursor.getLong(_cursorIndexOfPlayCountTime));
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.setTags(__tagConverter.fromDbString(_tmpTags));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose updateType is less than or equal to the argument, oldest date first. For
  // example, an argument of 1 returns rows with updateType 1, 0 and any negative value. In this
  // ascending order, rows with a NULL date come first.
  @Override
  public List<SyncRecentListen> findUpdatedBefore(final int updateType) {
    final String _sql = "SELECT * FROM t_user_recent Where updateType <= ? ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is the inclusive upper bound used in the comparison.
    _statement.bindLong(_argIndex, updateType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "updateState");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfListpos = CursorUtil.getColumnIndexOrThrow(_cursor, "listpos");
      final int _cursorIndexOfPagenum = CursorUtil.getColumnIndexOrThrow(_cursor, "pagenum");
      final int _cursorIndexOfPlaypos = CursorUtil.getColumnIndexOrThrow(_cursor, "playpos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSonId = CursorUtil.getColumnIndexOrThrow(_cursor, "sonId");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserNick = CursorUtil.getColumnIndexOrThrow(_cursor, "userNick");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfAddSum = CursorUtil.getColumnIndexOrThrow(_cursor, "addSum");
      final int _cursorIndexOfPlayCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playCountTime");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      // Rows are appended in the ascending date order given by the SQL.
      final List<SyncRecentListen> _result = new ArrayList<SyncRecentListen>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncRecentListen _item;
        _item = new SyncRecentListen();
        _item.setBookId(_cursor.getLong(_cursorIndexOfBookId));
        _item.setUpdateState(_cursor.getInt(_cursorIndexOfUpdateState));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _item.setSum(_cursor.getInt(_cursorIndexOfSum));
        _item.setListpos(_cursor.getInt(_cursorIndexOfListpos));
        _item.setPagenum(_cursor.getInt(_cursorIndexOfPagenum));
        _item.setPlaypos(_cursor.getInt(_cursorIndexOfPlaypos));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setSonId(_cursor.getLong(_cursorIndexOfSonId));
        _item.setEntityType(_cursor.getInt(_cursorIndexOfEntityType));
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _item.setCover(_tmpCover);
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        final String _tmpUserNick;
        if (_cursor.isNull(_cursorIndexOfUserNick)) {
          _tmpUserNick = null;
        } else {
          _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        }
        _item.setUserNick(_tmpUserNick);
        _item.setUpdateType(_cursor.getInt(_cursorIndexOfUpdateType));
        _item.setAddSum(_cursor.getInt(_cursorIndexOfAddSum));
        _item.setPlayCountTime(_cursor.getLong(_cursorIndexOfPlayCountTime));
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        // Same tags decoding as the other list readers.
        _item.setTags(__tagConverter.fromDbString(_tmpTags));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released on every exit from the method, including an exception
      // thrown while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  // Declares no converters that must be supplied from outside this class. The only converter it
  // uses, TagConverter, is created directly in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
