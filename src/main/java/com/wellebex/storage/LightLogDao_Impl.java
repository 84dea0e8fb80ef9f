/*
 * Maps LightLogDict rows of the light_log_dict table to and from SQLite through one RoomDatabase.
 * The constructor builds an insertion adapter, an update adapter and two reusable delete
 * statements, all bound to that database. Each write method runs its single statement inside a
 * transaction that commits only when the statement returns without throwing. Read methods take a
 * pooled RoomSQLiteQuery and bind any group or id argument. Most of them then walk the Cursor by
 * column name and copy each row into a new LightLogDict, closing the cursor and releasing the
 * query in a finally block.
 */
package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LightLogDao; every method goes through the RoomDatabase passed to the constructor, so
 * all calls share its transaction handling.
 */
public class LightLogDao_Impl implements LightLogDao {
  private final RoomDatabase __db;

  /**
   * Writes a full row with INSERT OR REPLACE; reused by both insert and insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOflightLogDict;

  /**
   * Rewrites every column of the row whose id matches the entity's id; used only by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOflightLogDict;

  /**
   * Reusable compiled DELETE filtered by group_id, acquired and released around each deleteItems
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteItems;

  /**
   * Same acquire/release pattern as the group delete, but with no WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LightLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOflightLogDict = new EntityInsertionAdapter<LightLogDict>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new id. For example, an
        // entity with id 0 gets a freshly assigned id, while one with id 7 replaces any existing
        // row 7.
        return "INSERT OR REPLACE INTO `light_log_dict`(`id`,`group_id`,`level`,`message`,`origin`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightLogDict value) {
        // Binding order must match the column list in createQuery: id, group_id, level, message,
        // origin, create_time, others.
        stmt.bindLong(1, value.id);
        // Each nullable string is bound as SQL NULL rather than skipped, so all seven placeholders
        // are set every time the statement is reused.
        if (value.groupId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupId);
        }
        if (value.level == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.level);
        }
        if (value.message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.message);
        }
        if (value.origin == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.origin);
        }
        if (value.create_time == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_time);
        }
        if (value.others == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.others);
        }
      }
    };
    this.__updateAdapterOflightLogDict = new EntityDeletionOrUpdateAdapter<LightLogDict>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation and throws. The update
        // method then never reaches setTransactionSuccessful, so the change is rolled back.
        return "UPDATE OR ABORT `light_log_dict` SET `id` = ?,`group_id` = ?,`level` = ?,`message` = ?,`origin` = ?,`create_time` = ?,`others` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightLogDict value) {
        stmt.bindLong(1, value.id);
        if (value.groupId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupId);
        }
        if (value.level == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.level);
        }
        if (value.message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.message);
        }
        if (value.origin == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.origin);
        }
        if (value.create_time == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_time);
        }
        if (value.others == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.others);
        }
        // The eighth placeholder is the WHERE key; it carries the same id as the first, so the
        // primary key itself never changes through this update.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM light_log_dict WHERE group_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM light_log_dict";
        return _query;
      }
    };
  }

  @Override
  public long insert(LightLogDict log) {
    // setTransactionSuccessful is reached only if the insert returns normally; endTransaction in
    // finally then commits, or rolls back after an exception.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned or kept, e.g. the new id when the entity's id was 0.
      long _result = __insertionAdapterOflightLogDict.insertAndReturnId(log);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(List<LightLogDict> logs) {
    __db.beginTransaction();
    try {
      // All rows go in under one transaction, so a failure on any item rolls back the whole list.
      // The returned array holds one row id per list element, in list order.
      long[] _result = __insertionAdapterOflightLogDict.insertAndReturnIdsArray(logs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(LightLogDict logs) {
    // handle returns the number of rows changed: 1 when a row with this id exists, 0 otherwise.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOflightLogDict.handle(logs);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteItems(String groupId) {
    // The compiled statement is taken from the shared holder before the transaction begins. It is
    // handed back in finally, after endTransaction, so a later call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItems.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null groupId is bound as NULL; since group_id = NULL is never true in SQL, such a call
      // deletes 0 rows.
      if (groupId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupId);
      }
      // Returns how many rows the DELETE removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItems.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every log row regardless of group and returns the count deleted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LightLogDict> getAll() {
    final String _sql = "SELECT * FROM light_log_dict";
    // Zero arguments are declared because the query has no placeholders; release in finally
    // returns the query object for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once per query; a missing column throws instead of reading
      // the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
      // The list is presized from the cursor's row count; an empty table yields an empty list,
      // never null.
      final List<LightLogDict> _result = new ArrayList<LightLogDict>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LightLogDict _item;
        _item = new LightLogDict();
        // The id is read with getInt, so the stored row id is narrowed to the entity's int field.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.level = _cursor.getString(_cursorIndexOfLevel);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _item.origin = _cursor.getString(_cursorIndexOfOrigin);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.others = _cursor.getString(_cursorIndexOfOthers);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement frees both, even when a row copy
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LightLogDict> getAllByGroupId(String groupId) {
    // Only rows whose group_id equals the argument are returned; a null argument matches nothing
    // and gives an empty list.
    final String _sql = "SELECT * FROM light_log_dict WHERE group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
      final List<LightLogDict> _result = new ArrayList<LightLogDict>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LightLogDict _item;
        _item = new LightLogDict();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.level = _cursor.getString(_cursorIndexOfLevel);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _item.origin = _cursor.getString(_cursorIndexOfOrigin);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.others = _cursor.getString(_cursorIndexOfOthers);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getLength(String groupId) {
    // count(*) without GROUP BY yields exactly one row, so the else branch returning 0 serves only
    // as a fallback.
    final String _sql = "SELECT count(*) FROM light_log_dict WHERE group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LightLogDict getItem(String id) {
    // The id is bound as text; SQLite applies the integer column's affinity in the comparison, so
    // '5' matches row 5.
    final String _sql = "SELECT * FROM light_log_dict WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
      final LightLogDict _result;
      // Only the first matching row is read; with no match the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new LightLogDict();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _result.level = _cursor.getString(_cursorIndexOfLevel);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
        _result.origin = _cursor.getString(_cursorIndexOfOrigin);
        _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.others = _cursor.getString(_cursorIndexOfOthers);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
