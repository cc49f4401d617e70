/*
 * Room implementation of StrategyDao over t_strategy. Writes go either through one insertion
 * adapter or through reusable shared delete statements, and each write runs inside its own
 * database transaction. Reads take a pooled query, bind its arguments, and map each cursor row to
 * a StrategyItem by column name. Every acquired statement, query and cursor is handed back in a
 * finally block, so the pools stay usable even when SQL or mapping throws.
 */
package data.strategy;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.strategy2.StrategyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @noinspection ALL
 */
public final class StrategyDao_Impl implements StrategyDao {
    /**
     * Database that all statements run against; each method first calls
     * assertNotSuspendingTransaction, which stops these blocking calls from running inside a
     * coroutine-based Room transaction.
     */
    private final RoomDatabase database;

    /**
     * Holds one compiled INSERT; insert(list) binds and executes it once per item, so the bind
     * indices must follow the column order in createQuery.
     */
    private final EntityInsertionAdapter<StrategyItem> insertionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Shared statements hand out one compiled statement per acquire; each method gives it back
     * with release in its finally block.
     */
    private final SharedSQLiteStatement deleteDefaultStatement;

    private final SharedSQLiteStatement deleteByTypeStatement;

    public StrategyDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<StrategyItem>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new item whose id is still 0 is inserted
                // without an explicit id; OR REPLACE deletes any row that conflicts on a key or
                // unique column before inserting.
                return "INSERT OR REPLACE INTO `t_strategy` (`id`,`strategyMark`,`name`,`incDecValue`,`quantity`,`type`,`strategyMagor`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StrategyItem value) {
                // Indices 1 to 7 follow the column list above; nullable String fields go through
                // bindNull instead of bindString.
                stmt.bindLong(1, value.getId());
                if (value.getStrategyMark() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStrategyMark());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getIncDecValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getIncDecValue());
                }
                // quantity is stored through bindDouble, while type and strategyMagor are bound as
                // integers.
                stmt.bindDouble(5, value.getQuantity());
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getStrategyMagor());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM t_strategy";
            }
        };
        this.deleteDefaultStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM t_strategy WHERE strategyMagor = 1";
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Single parameter, the type, bound at index 1 on each call to
                // deleteByTypeNonDefault.
                final String _query = "DELETE FROM t_strategy WHERE type = ? AND strategyMagor != 1";
                return _query;
            }
        };
    }

    /**
     * Empty because every column maps to a primitive or a String, so Room needs no type
     * converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(List<StrategyItem> strategyItems) {
        this.database.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of this call.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(strategyItems);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByTypeNonDefault(int type) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction opens; e.g. type 2 deletes
        // every type-2 row whose strategyMagor is not 1.
        final SupportSQLiteStatement _stmt = this.deleteByTypeStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        this.database.beginTransaction();
        try {
            // The affected-row count is ignored; callers get no feedback on how many rows went.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released only after endTransaction, so the shared statement is not reused while its
            // transaction is still open.
            this.deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public List<StrategyItem> findByMarks(List<String> strategyMarks) {
        // SQL is built per call because the IN list needs one placeholder per mark; three marks
        // give "IN (?,?,?)" with arguments bound at indices 1 to 3.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM t_strategy WHERE strategyMark IN (");
        final int _inputSize = strategyMarks.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null element binds NULL, which equals no mark, so it adds no rows.
        for (String _item : strategyMarks) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up once by name, so a renamed or missing column throws
            // here rather than inside the loop.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMark");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIncDecValue = CursorUtil.getColumnIndexOrThrow(_cursor, "incDecValue");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfStrategyMagor = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMagor");
            // Sized to the row count up front; rows come back in whatever order SQLite returns
            // them, since the query has no ORDER BY.
            final List<StrategyItem> _result = new ArrayList<StrategyItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpStrategyMark;
                // NULL text columns become null fields; the numeric columns are read directly with
                // getLong, getDouble and getInt.
                if (_cursor.isNull(_cursorIndexOfStrategyMark)) {
                    _tmpStrategyMark = null;
                } else {
                    _tmpStrategyMark = _cursor.getString(_cursorIndexOfStrategyMark);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpIncDecValue;
                if (_cursor.isNull(_cursorIndexOfIncDecValue)) {
                    _tmpIncDecValue = null;
                } else {
                    _tmpIncDecValue = _cursor.getString(_cursorIndexOfIncDecValue);
                }
                final double _tmpQuantity;
                _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpStrategyMagor;
                _tmpStrategyMagor = _cursor.getInt(_cursorIndexOfStrategyMagor);
                final StrategyItem _item_1;
                _item_1 = new StrategyItem(_tmpId, _tmpStrategyMark, _tmpName, _tmpIncDecValue, _tmpQuantity, _tmpType, _tmpStrategyMagor);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on both the normal and the
            // exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<StrategyItem> findByTypeAndIpPrefix(int type, String ip) {
        // The pattern is ip followed by %, so the match is on a prefix; LIKE also treats any % or
        // _ inside ip as wildcards.
        final String _sql = "SELECT * FROM t_strategy WHERE type = ? AND strategyMark LIKE ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        _argIndex = 2;
        // A null ip makes the pattern NULL, so LIKE matches nothing and the list is empty.
        if (ip == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ip);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMark");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIncDecValue = CursorUtil.getColumnIndexOrThrow(_cursor, "incDecValue");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfStrategyMagor = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMagor");
            final List<StrategyItem> _result = new ArrayList<StrategyItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpStrategyMark;
                if (_cursor.isNull(_cursorIndexOfStrategyMark)) {
                    _tmpStrategyMark = null;
                } else {
                    _tmpStrategyMark = _cursor.getString(_cursorIndexOfStrategyMark);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpIncDecValue;
                if (_cursor.isNull(_cursorIndexOfIncDecValue)) {
                    _tmpIncDecValue = null;
                } else {
                    _tmpIncDecValue = _cursor.getString(_cursorIndexOfIncDecValue);
                }
                final double _tmpQuantity;
                _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpStrategyMagor;
                _tmpStrategyMagor = _cursor.getInt(_cursorIndexOfStrategyMagor);
                final StrategyItem _item;
                _item = new StrategyItem(_tmpId, _tmpStrategyMark, _tmpName, _tmpIncDecValue, _tmpQuantity, _tmpType, _tmpStrategyMagor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<StrategyItem> findByMark(String strategyMark) {
        final String _sql = "SELECT * FROM t_strategy WHERE strategyMark = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null mark binds NULL, and "= NULL" is never true, so the result is an empty list, not
        // an error.
        if (strategyMark == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strategyMark);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMark");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIncDecValue = CursorUtil.getColumnIndexOrThrow(_cursor, "incDecValue");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfStrategyMagor = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMagor");
            final List<StrategyItem> _result = new ArrayList<StrategyItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpStrategyMark;
                if (_cursor.isNull(_cursorIndexOfStrategyMark)) {
                    _tmpStrategyMark = null;
                } else {
                    _tmpStrategyMark = _cursor.getString(_cursorIndexOfStrategyMark);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpIncDecValue;
                if (_cursor.isNull(_cursorIndexOfIncDecValue)) {
                    _tmpIncDecValue = null;
                } else {
                    _tmpIncDecValue = _cursor.getString(_cursorIndexOfIncDecValue);
                }
                final double _tmpQuantity;
                _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpStrategyMagor;
                _tmpStrategyMagor = _cursor.getInt(_cursorIndexOfStrategyMagor);
                final StrategyItem _item;
                _item = new StrategyItem(_tmpId, _tmpStrategyMark, _tmpName, _tmpIncDecValue, _tmpQuantity, _tmpType, _tmpStrategyMagor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public StrategyItem findByMarkAndMagor(String strategyMark, String strategyMagor) {
        // Both arguments are bound as strings, strategyMagor included.
        final String _sql = "SELECT * FROM t_strategy WHERE strategyMark = ? AND strategyMagor = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (strategyMark == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strategyMark);
        }
        _argIndex = 2;
        if (strategyMagor == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strategyMagor);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStrategyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMark");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIncDecValue = CursorUtil.getColumnIndexOrThrow(_cursor, "incDecValue");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfStrategyMagor = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyMagor");
            final StrategyItem _result;
            // Only the first matching row is mapped; later matches are ignored, and no match
            // yields null.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpStrategyMark;
                if (_cursor.isNull(_cursorIndexOfStrategyMark)) {
                    _tmpStrategyMark = null;
                } else {
                    _tmpStrategyMark = _cursor.getString(_cursorIndexOfStrategyMark);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpIncDecValue;
                if (_cursor.isNull(_cursorIndexOfIncDecValue)) {
                    _tmpIncDecValue = null;
                } else {
                    _tmpIncDecValue = _cursor.getString(_cursorIndexOfIncDecValue);
                }
                final double _tmpQuantity;
                _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpStrategyMagor;
                _tmpStrategyMagor = _cursor.getInt(_cursorIndexOfStrategyMagor);
                _result = new StrategyItem(_tmpId, _tmpStrategyMark, _tmpName, _tmpIncDecValue, _tmpQuantity, _tmpType, _tmpStrategyMagor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteDefault() {
        this.database.assertNotSuspendingTransaction();
        // Takes no arguments; it follows the same acquire, transaction and release order as
        // deleteByTypeNonDefault.
        final SupportSQLiteStatement _stmt = this.deleteDefaultStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteDefaultStatement.release(_stmt);
        }
    }
}
