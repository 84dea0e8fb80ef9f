/*
 * Room entity for one row of light_log_dict; each public field maps to the column named in its
 * ColumnInfo. An index on group_id serves lookups and deletes filtered by group.
 */
package com.wellebex.storage;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "light_log_dict", indices ={@Index(value = "group_id")} )
public class LightLogDict {

	// An id of 0 means unassigned: inserts write NULL in its place and SQLite picks the id.
	@PrimaryKey(autoGenerate = true)
	@NonNull
	public int id;

	@ColumnInfo(name = "group_id")
	@NonNull
	public String groupId;

	@ColumnInfo(name = "level")
	@NonNull
	public String level;

	@ColumnInfo(name = "message")
	public String message;

	@ColumnInfo(name = "origin")
	public String origin;

	@ColumnInfo(name = "create_time")
	public String create_time;

	@ColumnInfo(name = "others")
	public String others;
}
