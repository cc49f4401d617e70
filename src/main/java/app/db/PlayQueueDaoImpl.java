/*
 * Implements PlayQueueDao on a RoomDatabase with one prepared insert adapter and one shared DELETE
 * statement. Each method commits in its own transaction, so calling deleteAll and then insertAll
 * makes two separate commits rather than one.
 */
package app.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.AuxiliaryCacheEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for t_play_queue. The list is written in order; _id is assigned by SQLite.
 */
public final class PlayQueueDaoImpl implements PlayQueueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuxiliaryCacheEntity> __insertionAdapterOfAuxiliaryCacheEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayQueueDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuxiliaryCacheEntity = new EntityInsertionAdapter<AuxiliaryCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is null or 0 gets a
        // new id from SQLite, while any other id is written as given. OR ABORT makes a duplicate
        // id throw instead of replacing the row.
        return "INSERT OR ABORT INTO `t_play_queue` (`dataType`,`playUrl`,`dataJson`,`_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuxiliaryCacheEntity value) {
        stmt.bindLong(1, value.getDataType());
        if (value.getPlayUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlayUrl());
        }
        if (value.getDataJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataJson());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_play_queue";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<AuxiliaryCacheEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction: if one insert aborts, the rows written before it in the
      // same call are rolled back too.
      __insertionAdapterOfAuxiliaryCacheEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is shared; it is released after the transaction ends so the next
    // deleteAll can reuse it.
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
