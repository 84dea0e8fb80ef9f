/*
 * Keeps pending records in one SQLite table shared by every appKey, with each row tagged by the
 * key given at construction. insert, query and delete are synchronized on the store object, so one
 * instance serialises its own access. Callers insert StoreEntity rows; the send service reads the
 * oldest rows in id order and deletes them by id after a successful upload.
 */
package com.dorvalia.countly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发送记录的持久队列（SQLite），按 appKey 分开。发送成功后由 NetworksCountlyService 按 id 删除，
 * 发送失败的记录留在队列中，下一次再发。
 */
public class NetworksCountlyStore {

    private static final String DB_NAME = "networks_countly.db";
    private static final String TABLE = "countly_store";

    private final DbHelper helper;

    /**
     * insert and query are scoped to this key, but delete matches by id alone.
     */
    private final String appKey;

    /**
     * Schema version 1 with an empty onUpgrade, so the table created in onCreate is the only
     * schema.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // type and countly_type hold StoreEntity's codes. AUTOINCREMENT ids only grow and are
            // never reused, so ordering by id follows insertion order.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " app_key TEXT, time INTEGER, event TEXT, type INTEGER, countly_type INTEGER, session TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public NetworksCountlyStore(Context context, String appKey) {
        this.appKey = appKey;
        // The application context lets the store outlive the activity or service that created it.
        this.helper = new DbHelper(context.getApplicationContext());
    }

    public synchronized void insert(StoreEntity entity) {
        ContentValues values = new ContentValues();
        values.put("app_key", appKey);
        values.put("time", entity.getTime());
        values.put("event", entity.getEvent());
        values.put("type", entity.getType());
        values.put("countly_type", entity.getCountlyType());
        values.put("session", entity.getSession());
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is then
        // stored as the entity's id.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        entity.setId(id);
    }

    /**
     * 最早的 limit 条记录
     */
    public synchronized List<StoreEntity> query(int limit) {
        List<StoreEntity> list = new ArrayList<StoreEntity>();
        // Ordered by id ascending with limit as the SQL LIMIT. With 120 rows and limit 50, this
        // returns the 50 oldest.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"id", "time", "event", "type", "countly_type", "session"},
                "app_key = ?", new String[]{appKey}, null, null, "id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection above: 0 id, 1 time, 2 event, 3 type, 4
                // countly_type, 5 session.
                StoreEntity entity = new StoreEntity(cursor.getLong(1));
                entity.setId(cursor.getLong(0));
                entity.setEvent(cursor.getString(2));
                entity.setType(cursor.getInt(3));
                entity.setCountlyType(cursor.getInt(4));
                entity.setSession(cursor.getString(5));
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @param ids 以逗号分隔的 id，如 DataUtil.getIdMap().get("ids")
     * @return 删除的条数
     */
    public synchronized int delete(String ids) {
        if (ids == null || ids.length() == 0) {
            return 0;
        }
        // Each id becomes its own bound argument, so "3,4,7" gives "id IN (?,?,?)" with the
        // arguments 3, 4 and 7.
        String[] args = ids.split(",");
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        return helper.getWritableDatabase().delete(TABLE, "id IN (" + in + ")", args);
    }
}
