package com.wellebex.storage;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * No index beyond the primary key; all lookups here go by id.
 */
@Entity(tableName = "light_loggroup_dict")
public class LightLogGroupDict {

	/**
	 * An id of 0 marks a new row; the insert maps it to NULL so SQLite assigns the key.
	 */
	@PrimaryKey(autoGenerate = true)
	@NonNull
	public int id;

	@NonNull
	@ColumnInfo(name = "url")
	public String url;

	@NonNull
	@ColumnInfo(name = "type")
	public String type;

	@ColumnInfo(name = "create_time")
	public String createTime;

	@ColumnInfo(name = "others")
	public String others;

}
