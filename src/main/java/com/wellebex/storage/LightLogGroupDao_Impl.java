/*
 * Carries LightLogGroupDict rows between light_loggroup_dict and SQLite, using the same
 * RoomDatabase for every call. The constructor prepares an INSERT OR REPLACE adapter, an update
 * adapter keyed on id, and two shared delete statements. Each write method runs its one statement
 * inside a transaction that commits only if no exception escapes. The read methods bind an int id
 * where needed and map cursor columns by name into new LightLogGroupDict objects. They always
 * close the cursor and release the pooled query in finally.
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

public class LightLogGroupDao_Impl implements LightLogGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOflightLogGroupDict;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOflightLogGroupDict;

  private final SharedSQLiteStatement __preparedStmtOfDeleteItems;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LightLogGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOflightLogGroupDict = new EntityInsertionAdapter<LightLogGroupDict>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps id 0 to NULL so SQLite assigns a fresh id; a nonzero id such as 3
        // replaces any existing row 3 with all its columns.
        return "INSERT OR REPLACE INTO `light_loggroup_dict`(`id`,`url`,`type`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightLogGroupDict value) {
        // Placeholder order follows the column list: id, url, type, create_time, others. Null
        // strings are bound as SQL NULL, so no placeholder keeps a value from a previous use.
        stmt.bindLong(1, value.id);
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.createTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.createTime);
        }
        if (value.others == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.others);
        }
      }
    };
    this.__updateAdapterOflightLogGroupDict = new EntityDeletionOrUpdateAdapter<LightLogGroupDict>(__db) {
      @Override
      public String createQuery() {
        // On a constraint violation, OR ABORT throws; update then ends the transaction unmarked,
        // rolling the change back.
        return "UPDATE OR ABORT `light_loggroup_dict` SET `id` = ?,`url` = ?,`type` = ?,`create_time` = ?,`others` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightLogGroupDict value) {
        stmt.bindLong(1, value.id);
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.createTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.createTime);
        }
        if (value.others == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.others);
        }
        // Binds the WHERE key with the same id as placeholder 1, so the row is matched and its id
        // stays unchanged.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM light_loggroup_dict WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM light_loggroup_dict";
        return _query;
      }
    };
  }

  @Override
  public long insert(LightLogGroupDict logGroup) {
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replaced row; endTransaction in finally commits only
      // after setTransactionSuccessful was reached.
      long _result = __insertionAdapterOflightLogGroupDict.insertAndReturnId(logGroup);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(List<LightLogGroupDict> logGroups) {
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so one failing element rolls back all of them; ids
      // come back in list order.
      long[] _result = __insertionAdapterOflightLogGroupDict.insertAndReturnIdsArray(logGroups);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(LightLogGroupDict logs) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the number of rows changed: 1 if a group with this id exists, 0 otherwise.
      _total += __updateAdapterOflightLogGroupDict.handle(logs);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteItems(int id) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItems.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The id is bound as a long, matching the integer primary key directly.
      _stmt.bindLong(_argIndex, id);
      // Yields 1 when the id existed and 0 otherwise, since id is the primary key.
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
      // Deletes every group row and returns how many were removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LightLogGroupDict> getAll() {
    // Rows come back newest id first because of order by id desc; an empty table gives an empty
    // list.
    final String _sql = "SELECT * FROM light_loggroup_dict order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Lookup by name throws if a column is missing, instead of silently reading another one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
      final List<LightLogGroupDict> _result = new ArrayList<LightLogGroupDict>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LightLogGroupDict _item;
        _item = new LightLogGroupDict();
        // getInt narrows the stored id to the entity's int field.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.createTime = _cursor.getString(_cursorIndexOfCreateTime);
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
  public LightLogGroupDict getItem(int id) {
    // Returns the single row with this primary key, or null when no such row exists.
    final String _sql = "SELECT * FROM light_loggroup_dict WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
      final LightLogGroupDict _result;
      if(_cursor.moveToFirst()) {
        _result = new LightLogGroupDict();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        _result.others = _cursor.getString(_cursorIndexOfOthers);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LightLogGroupDict getLastItem() {
    // order by id desc limit 1 picks the highest id: for ids 1, 2 and 5 it returns row 5, and an
    // empty table gives null.
    final String _sql = "SELECT * FROM light_loggroup_dict order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
      final LightLogGroupDict _result;
      if(_cursor.moveToFirst()) {
        _result = new LightLogGroupDict();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.createTime = _cursor.getString(_cursorIndexOfCreateTime);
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
