/*
 * Implements SearchHistoryDao with Room. The constructor prepares three reusable statements: an
 * insert-or-replace adapter, a delete adapter keyed on historyName, and a shared statement that
 * empties the table. Each write method opens its own transaction, runs one of these and commits
 * only on success. getAll reads at most twenty rows, newest first, into new SearchHistory objects.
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

import dalsanex.ixrovik.elder.db.entities.SearchHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchHistoryDaoImpl implements SearchHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchHistory> __insertionAdapterOfSearchHistory;

  private final EntityDeletionOrUpdateAdapter<SearchHistory> __deletionAdapterOfSearchHistory;

  private final SharedSQLiteStatement __preparedStmtOfClearHistory;

  public SearchHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row with a conflicting key instead of failing, so saving an
        // entry whose key already exists replaces its stored values.
        return "INSERT OR REPLACE INTO `t_search_history` (`historyName`,`searchTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
        if (value.getHistoryName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHistoryName());
        }
        stmt.bindLong(2, value.getSearchTime());
      }
    };
    this.__deletionAdapterOfSearchHistory = new EntityDeletionOrUpdateAdapter<SearchHistory>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by historyName only; searchTime plays no part in deletion.
        return "DELETE FROM `t_search_history` WHERE `historyName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
        if (value.getHistoryName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHistoryName());
        }
      }
    };
    this.__preparedStmtOfClearHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from t_search_history";
        return _query;
      }
    };
  }

  @Override
  public void clearHistory() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is checked out before the transaction and handed back in the finally
    // block, after endTransaction, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistory.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; the affected count is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearHistory.release(_stmt);
    }
  }

  @Override
  public void insert(final SearchHistory record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchHistory.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<SearchHistory> histories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete statement once per list element, all inside this
      // single transaction, so either every deletion commits or none does.
      __deletionAdapterOfSearchHistory.handleMultiple(histories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SearchHistory> getAll() {
    // The cap of 20 and the ordering live in the SQL, so a table with 30 rows yields its 20 most
    // recent searches, newest first.
    final String _sql = "select * from t_search_history ORDER BY searchTime DESC limit 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHistoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "historyName");
      final int _cursorIndexOfSearchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTime");
      // The list is sized to the row count up front; an empty table gives an empty list, never
      // null.
      final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistory _item;
        final String _tmpHistoryName;
        if (_cursor.isNull(_cursorIndexOfHistoryName)) {
          _tmpHistoryName = null;
        } else {
          _tmpHistoryName = _cursor.getString(_cursorIndexOfHistoryName);
        }
        final long _tmpSearchTime;
        _tmpSearchTime = _cursor.getLong(_cursorIndexOfSearchTime);
        _item = new SearchHistory(_tmpHistoryName,_tmpSearchTime);
        _result.add(_item);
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
