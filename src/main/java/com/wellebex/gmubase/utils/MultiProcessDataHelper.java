/*
 * Process-wide key/value store backed by one SQLite table, defaultdata, in hldefault.db, so
 * separate processes of the app read and write the same database file. get, set and delete are
 * synchronized on the singleton. Each call opens the database, runs one transaction and then
 * closes it, so no connection is held between calls.
 */
package com.wellebex.gmubase.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 多进程存储
 *
 */
public class MultiProcessDataHelper {
	/**
	 * Created lazily with double-checked locking in getInstance and reused afterwards.
	 */
	private static MultiProcessDataHelper mInstance = null;
	private MultiProcessDatabaseHelper multiProcessDatabaseHelper;

	public static MultiProcessDataHelper getInstance(){
		if(mInstance == null){
			synchronized (MultiProcessDataHelper.class){
				if(mInstance == null){
					mInstance = new MultiProcessDataHelper();
				}
			}
		}
		return mInstance;
	}

	private MultiProcessDataHelper(){
		// The context comes from HybridCore at the first getInstance call.
		multiProcessDatabaseHelper = new MultiProcessDatabaseHelper(HybridCore.getInstance().getContext());
	}

	/**
	 * Returns resourcedata from the first row whose resourceindex equals key, or null when the key
	 * is empty or no row matches.
	 */
	public synchronized String get(String key){
		String value = null;
		if(multiProcessDatabaseHelper != null && !TextUtils.isEmpty(key)){
			SQLiteDatabase mDatabase = multiProcessDatabaseHelper.getReadableDatabase();
			mDatabase.beginTransaction();
			String sql = "select * from defaultdata where resourceindex =?";
			String[] params = { key };
			Cursor cursor = mDatabase.rawQuery(sql, params);
			if(cursor.moveToFirst()){
				value = cursor.getString(cursor.getColumnIndex("resourcedata"));
			}
			cursor.close();
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
			mDatabase.close();
		}
		return value;
	}

	/**
	 * replace inserts a row, or overwrites the existing row when resourceindex is already present,
	 * so repeated set calls on one key keep a single row. Empty keys or values are ignored, so an
	 * empty string cannot be stored.
	 */
	public synchronized void set(String key, String value){
		if(multiProcessDatabaseHelper != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
			SQLiteDatabase mDatabase = multiProcessDatabaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("resourceindex", key);
			contentValues.put("resourcedata", value);

			mDatabase.replace("defaultdata",null, contentValues);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
			mDatabase.close();
		}
	}

	/**
	 * Empty keys are ignored, and deleting a key with no row changes nothing.
	 */
	public synchronized void delete(String key){
		if(multiProcessDatabaseHelper != null && !TextUtils.isEmpty(key)){
			SQLiteDatabase mDatabase = multiProcessDatabaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();
			String deleteSql = "delete from defaultdata where resourceindex=?";
			mDatabase.execSQL(deleteSql, new Object[]{ key });
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
			mDatabase.close();
		}
	}


	/**
	 * Creates the defaultdata table on first open. resourceindex is the primary key, which is what
	 * lets replace() in set overwrite by key.
	 */
	private static class MultiProcessDatabaseHelper extends SQLiteOpenHelper{
		private static final String dbName = "hldefault.db";
		private static final int mVersion = 1;

		public MultiProcessDatabaseHelper(@Nullable Context context) {
			super(context, dbName, null, mVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createSql = "create table if not exists defaultdata(\n" +
					"    resourceindex   varchar(100)  primary key  not null,\n" +
					"\tresourcedata    text not null\n" + ")";
			db.execSQL(createSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
