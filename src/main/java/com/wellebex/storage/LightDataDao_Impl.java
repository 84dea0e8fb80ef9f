/*
 * Implements LightDataDao directly on Room's runtime classes. The constructor builds the write
 * adapters and shared statements once. Every write runs in its own transaction, so a thrown error
 * leaves the table unchanged. Every read acquires a pooled RoomSQLiteQuery through acquire,
 * queries the database, copies the cursor into plain values, and then closes the cursor and
 * releases the statement in finally. Column binding lives in bindAll so the insert and update
 * statements fill slots 1 to 7 the same way.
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
import java.util.Date;
import java.util.List;

/**
 * Room DAO for the light_data_dict table, written in the form of the other _Impl classes. Dates are
 * stored as milliseconds through Converters; every value is bound as a statement parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class LightDataDao_Impl implements LightDataDao {
  private final RoomDatabase __db;

  // Runs the INSERT OR REPLACE statement for both insert and insertAll.
  private final EntityInsertionAdapter __insertionAdapterOfLightDataDict;

  // Update adapter; its handle call returns how many rows the UPDATE changed.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLightDataDict;

  // Shared statement reused across calls; each acquire must be paired with a release, which the
  // finally block in deleteItem guarantees.
  private final SharedSQLiteStatement __preparedStmtOfDeleteItem;

  // Same acquire and release pairing as the delete statement, used by clearScopeDataItem.
  private final SharedSQLiteStatement __preparedStmtOfClearScopeDataItem;

  public LightDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in this query must match the slot numbers in bindAll; adding a column means
    // changing both.
    this.__insertionAdapterOfLightDataDict = new EntityInsertionAdapter<LightDataDict>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `light_data_dict`(`scope`,`key`,`value`,`value_type`,`create_time`,`modified_time`,`encrypted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightDataDict value) {
        bindAll(stmt, value);
      }
    };
    // Slots 1 and 8 both take value.scope, and slots 2 and 9 both take value.key, so an update
    // never moves a row to a new key. It only rewrites the other columns of the row already stored
    // under that scope and key.
    this.__updateAdapterOfLightDataDict = new EntityDeletionOrUpdateAdapter<LightDataDict>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `light_data_dict` SET `scope` = ?,`key` = ?,`value` = ?,`value_type` = ?,`create_time` = ?,`modified_time` = ?,`encrypted` = ? WHERE `scope` = ? AND `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightDataDict value) {
        bindAll(stmt, value);
        // Slots 8 and 9 are the primary key of the row to rewrite.
        bindString(stmt, 8, value.scope);
        bindString(stmt, 9, value.key);
      }
    };
    this.__preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM light_data_dict WHERE scope = ? AND `key` = ?";
      }
    };
    this.__preparedStmtOfClearScopeDataItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM light_data_dict WHERE scope = ?";
      }
    };
  }

  // Sends a null string to bindNull, so any String field, including value, can be stored as NULL.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Goes through Converters, so new Date(1000) binds 1000 and a null Date binds NULL.
  private static void bindDate(SupportSQLiteStatement stmt, int index, Date value) {
    final Long _tmp = Converters.dateToTimestamp(value);
    if (_tmp == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, _tmp);
    }
  }

  // Slots 1 to 7 in column order.
  private static void bindAll(SupportSQLiteStatement stmt, LightDataDict value) {
    // The slot numbers follow the column list of the insert query; the update adapter reuses them
    // and then adds the key in slots 8 and 9.
    bindString(stmt, 1, value.scope);
    bindString(stmt, 2, value.key);
    bindString(stmt, 3, value.value);
    stmt.bindLong(4, value.value_type);
    bindDate(stmt, 5, value.create_time);
    bindDate(stmt, 6, value.modified_time);
    // The boolean is stored as an integer, 1 or 0; getItem reads any nonzero value back as true.
    stmt.bindLong(7, value.encrypted ? 1 : 0);
  }

  private static Date readDate(Cursor cursor, int index) {
    // The isNull check keeps a NULL column as null instead of reading it as a number, so a missing
    // time stays absent.
    final Long _tmp = cursor.isNull(index) ? null : cursor.getLong(index);
    return Converters.fromTimestamp(_tmp);
  }

  // Binds the arguments in order; a null argument binds NULL.
  private static RoomSQLiteQuery acquire(String sql, String... args) {
    // The pooled query is sized to the argument count. Slots are 1-based while the array is
    // 0-based, so with (scope, key) slot 1 gets args[0], the scope, and slot 2 gets args[1], the
    // key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int _argIndex = 1; _argIndex <= args.length; _argIndex++) {
      if (args[_argIndex - 1] == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, args[_argIndex - 1]);
      }
    }
    return _statement;
  }

  @Override
  public long insert(LightDataDict dict) {
    // setTransactionSuccessful is reached only when the insert does not throw; otherwise
    // endTransaction in finally rolls back.
    this.__db.beginTransaction();
    long _result;
    try {
      _result = this.__insertionAdapterOfLightDataDict.insertAndReturnId(dict);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
    return _result;
  }

  @Override
  public void insertAll(List<LightDataDict> dicts) {
    // One transaction for the whole batch: a failure stores none of it.
    this.__db.beginTransaction();
    try {
      // Rows are written in list order under REPLACE, so if the list repeats a scope and key, the
      // later entry wins.
      this.__insertionAdapterOfLightDataDict.insert(dicts);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(LightDataDict dict) {
    // Stays 0 when no stored row matches, because handle counts only rows actually changed.
    int _total = 0;
    this.__db.beginTransaction();
    try {
      _total += this.__updateAdapterOfLightDataDict.handle(dict);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
    return _total;
  }

  @Override
  public int deleteItem(String scope, String key) {
    // The statement is acquired before the transaction and released in finally, so it goes back
    // for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteItem.acquire();
    this.__db.beginTransaction();
    int _result;
    try {
      bindString(_stmt, 1, scope);
      bindString(_stmt, 2, key);
      // Rows deleted: 1 when the key existed, 0 otherwise.
      _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteItem.release(_stmt);
    }
    return _result;
  }

  @Override
  public int clearScopeDataItem(String scope) {
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClearScopeDataItem.acquire();
    this.__db.beginTransaction();
    int _result;
    try {
      bindString(_stmt, 1, scope);
      // Number of rows removed from the scope; an empty scope gives 0.
      _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfClearScopeDataItem.release(_stmt);
    }
    return _result;
  }

  @Override
  public List<String> getAllkeys(String scope) {
    final RoomSQLiteQuery _statement = acquire("SELECT `key` FROM light_data_dict WHERE scope = ?", scope);
    final Cursor _cursor = this.__db.query(_statement);
    final List<String> _result;
    try {
      // The cursor count presizes the list; the query has no ORDER BY, so key order is whatever
      // SQLite returns.
      _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  // Shared by the scalar queries. It reads column 0 of the first row, returns 0 when there is no
  // row, and always closes the cursor and releases the statement.
  private long queryLong(RoomSQLiteQuery _statement) {
    final Cursor _cursor = this.__db.query(_statement);
    final long _result;
    try {
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public long getLength(String scope) {
    return queryLong(acquire("SELECT count(*) FROM light_data_dict WHERE scope = ?", scope));
  }

  @Override
  public int getItemCounts(String scope, String key) {
    // A count over the full primary key is at most 1, so the int cast loses nothing.
    return (int) queryLong(acquire("SELECT count(*) FROM light_data_dict WHERE scope = ? AND `key` = ?", scope, key));
  }

  @Override
  public long getScopeDataSize(String scope) {
    // SQLite's total() gives 0 instead of NULL for an empty scope. CAST to BLOB makes length count
    // bytes rather than characters, so a value holding the single character é in UTF-8 adds 2.
    return queryLong(acquire("SELECT total(length(CAST(value AS BLOB))) FROM light_data_dict WHERE scope = ?", scope));
  }

  @Override
  public Date getCreatedTime(String scope, String key) {
    final RoomSQLiteQuery _statement = acquire("SELECT create_time FROM light_data_dict WHERE scope = ? AND `key` = ?", scope, key);
    final Cursor _cursor = this.__db.query(_statement);
    final Date _result;
    try {
      // No row, or a row without a time, both give null.
      if (_cursor.moveToFirst()) {
        _result = readDate(_cursor, 0);
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public LightDataDict getItem(String scope, String key) {
    // Column indexes are looked up by name, so the table's column order does not matter; a renamed
    // column makes getColumnIndexOrThrow throw.
    final RoomSQLiteQuery _statement = acquire("SELECT * FROM light_data_dict WHERE scope = ? AND `key` = ?", scope, key);
    final Cursor _cursor = this.__db.query(_statement);
    final LightDataDict _result;
    try {
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfValueType = _cursor.getColumnIndexOrThrow("value_type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
      final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("encrypted");
      // Only the first row is read, which is enough because the primary key allows at most one.
      if (_cursor.moveToFirst()) {
        _result = new LightDataDict();
        _result.scope = _cursor.getString(_cursorIndexOfScope);
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.value = _cursor.getString(_cursorIndexOfValue);
        _result.value_type = _cursor.getInt(_cursorIndexOfValueType);
        _result.create_time = readDate(_cursor, _cursorIndexOfCreateTime);
        _result.modified_time = readDate(_cursor, _cursorIndexOfModifiedTime);
        _result.encrypted = _cursor.getInt(_cursorIndexOfEncrypted) != 0;
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }
}
