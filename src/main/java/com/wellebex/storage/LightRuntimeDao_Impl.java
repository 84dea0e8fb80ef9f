/*
 * Implements LightRuntimeDao on a RoomDatabase by turning each method into SQL against the
 * light_runtime_dict table and copying rows to and from LightRuntimeDict objects. The constructor
 * builds one insertion adapter, one update adapter and two shared delete statements, all tied to
 * the same database. Every write method uses these inside its own transaction. Read methods
 * acquire a pooled RoomSQLiteQuery, bind any argument, walk the returned Cursor, then close the
 * cursor and release the query in a finally block. Values are bound and read in the fixed column
 * order id, group_id, cpu, pss, fps, create_time, others.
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

@SuppressWarnings({"unchecked", "deprecation"})
public class LightRuntimeDao_Impl implements LightRuntimeDao {
    // Database that every query runs against; the write methods open and close their transactions
    // on it.
    private final RoomDatabase __db;
    // Builds and binds the INSERT OR REPLACE statement that both insert and insertAll use.
    private final EntityInsertionAdapter __insertionAdapterOfLightRuntimeDict;
    // Builds and binds the UPDATE statement that update uses, keyed on id.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLightRuntimeDict;
    // Reusable DELETE for one group, acquired and released around each deleteItems call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteItems;
    // Reusable DELETE for the whole table, used by deleteAll.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LightRuntimeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLightRuntimeDict = new EntityInsertionAdapter<LightRuntimeDict>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id. For
                // example, id 0 inserts a new row, while id 7 replaces any existing row 7 because
                // of OR REPLACE.
                return "INSERT OR REPLACE INTO `light_runtime_dict`(`id`,`group_id`,`cpu`,`pss`,`fps`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            // Binds the seven placeholders in column order, and stores a null string field as SQL
            // NULL rather than passing it to bindString.
            public void bind(SupportSQLiteStatement stmt, LightRuntimeDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }

                stmt.bindLong(3, value.cpu);
                stmt.bindLong(4, value.pss);
                stmt.bindDouble(5, value.fps);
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
        this.__updateAdapterOfLightRuntimeDict = new EntityDeletionOrUpdateAdapter<LightRuntimeDict>(__db) {
            public String createQuery() {
                // Placeholders 1 to 7 set every column, including id, and placeholder 8 picks the
                // row by its id. OR ABORT makes a constraint failure abort this statement.
                return "UPDATE OR ABORT `light_runtime_dict` SET `id` = ?,`group_id` = ?,`cpu` = ?,`pss` = ?,`fps` = ?,`create_time` = ?,`others` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LightRuntimeDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }

                stmt.bindLong(3, value.cpu);
                stmt.bindLong(4, value.pss);
                stmt.bindDouble(5, value.fps);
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

                // The same id goes to the WHERE clause, so the row keeps its id, and nothing
                // changes when no row has that id.
                stmt.bindLong(8, value.id);
            }
        };
        this.__preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_runtime_dict WHERE group_id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_runtime_dict";
            }
        };
    }

    // Inserts one row and returns the row id SQLite reports, which is the newly assigned id when
    // dict.id was 0.
    public long insert(LightRuntimeDict dict) {
        this.__db.beginTransaction();

        long _result;
        try {
            _result = this.__insertionAdapterOfLightRuntimeDict.insertAndReturnId(dict);
            // The transaction is marked successful only after the insert returns; if it throws,
            // endTransaction in the finally block rolls the change back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    // Writes the whole list in one transaction, so either every row is stored or none is. The
    // returned ids follow the list order.
    public long[] insertAll(List<LightRuntimeDict> dicts) {
        this.__db.beginTransaction();

        long[] _result;
        try {
            _result = this.__insertionAdapterOfLightRuntimeDict.insertAndReturnIdsArray(dicts);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    // Returns the number of rows changed by the update, which is 0 when no row has dict.id.
    public int update(LightRuntimeDict dict) {
        int _total = 0;
        this.__db.beginTransaction();

        try {
            _total += this.__updateAdapterOfLightRuntimeDict.handle(dict);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _total;
    }

    // Deletes each row whose group_id equals groupId and returns how many were removed. A null
    // groupId binds NULL, and because group_id = NULL is never true in SQL, nothing is deleted.
    public int deleteItems(String groupId) {
        // The shared statement is taken before the transaction begins and handed back in the
        // finally block after endTransaction. This lets the next call reuse it even when the
        // delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteItems.acquire();
        this.__db.beginTransaction();

        int _result;
        try {
            int _argIndex = 1;
            if (groupId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, groupId);
            }

            _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteItems.release(_stmt);
        }

        return _result;
    }

    // Empties the table and returns the number of rows removed, using the same acquire,
    // transaction and release order as deleteItems.
    public int deleteAll() {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();

        int _result;
        try {
            _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }

        return _result;
    }

    // Returns every row in a new list, which is empty rather than null when the table has no rows.
    public List<LightRuntimeDict> getAll() {
        // The second argument to acquire is the number of placeholders; this query has none.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM light_runtime_dict", 0);
        Cursor _cursor = this.__db.query(_statement);

        List<LightRuntimeDict> _result;
        try {
            // Column positions are looked up once, before the loop. getColumnIndexOrThrow fails at
            // once if the result lacks a column the entity expects.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            // The list is sized from the cursor's row count, so it does not grow while rows are
            // added.
            _result = new ArrayList<>(_cursor.getCount());

            // The cursor starts before the first row, so the loop visits each row once and runs
            // zero times for an empty result.
            while (_cursor.moveToNext()) {
                LightRuntimeDict _item = new LightRuntimeDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _item.pss = _cursor.getInt(_cursorIndexOfPss);
                _item.fps = _cursor.getDouble(_cursorIndexOfFps);
                _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _item.others = _cursor.getString(_cursorIndexOfOthers);
                _result.add(_item);
            }
        } finally {
            // The cursor is closed and the pooled query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    // Uses the same row mapping as getAll, limited to one group; a null groupId matches no rows
    // and yields an empty list.
    public List<LightRuntimeDict> getAllByGroupId(String groupId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM light_runtime_dict WHERE group_id = ?", 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }

        Cursor _cursor = this.__db.query(_statement);

        List<LightRuntimeDict> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                LightRuntimeDict _item = new LightRuntimeDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _item.pss = _cursor.getInt(_cursorIndexOfPss);
                _item.fps = _cursor.getDouble(_cursorIndexOfFps);
                _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _item.others = _cursor.getString(_cursorIndexOfOthers);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    // Returns how many rows belong to groupId, or 0 for a null groupId.
    public long getLength(String groupId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM light_runtime_dict WHERE group_id = ?", 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }

        Cursor _cursor = this.__db.query(_statement);

        long _result;
        try {
            // count(*) yields exactly one row, so this branch reads it; the 0 fallback only covers
            // a cursor with no rows.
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

    // Reads the row whose id matches, or returns null when none does.
    public LightRuntimeDict getItem(String id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM light_runtime_dict WHERE id = ?", 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }

        Cursor _cursor = this.__db.query(_statement);

        LightRuntimeDict _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            // Only the first row is read; id is the primary key, so at most one row can match.
            if (_cursor.moveToFirst()) {
                _result = new LightRuntimeDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _result.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _result.pss = _cursor.getInt(_cursorIndexOfPss);
                _result.fps = _cursor.getDouble(_cursorIndexOfFps);
                _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    public LightRuntimeDict getLastItem() {
        // The 0 passed to acquire is the number of bind arguments, since this query takes none.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM light_runtime_dict order by id desc limit 1", 0);
        Cursor _cursor = this.__db.query(_statement);

        LightRuntimeDict _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            // An empty table gives a cursor with no rows, so the result stays null.
            if (_cursor.moveToFirst()) {
                _result = new LightRuntimeDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _result.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _result.pss = _cursor.getInt(_cursorIndexOfPss);
                _result.fps = _cursor.getDouble(_cursorIndexOfFps);
                _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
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
