/*
 * Declares the Room operations on light_loggroup_dict: insert with REPLACE on conflict, update by
 * primary key, and delete by id or of all rows. Reads list groups newest id first or fetch one by
 * id.
 */
package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface LightLogGroupDao {
	
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	public long insert(LightLogGroupDict logGroup);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	public long[] insertAll(List<LightLogGroupDict> logGroups);

	@Update
	public int update(LightLogGroupDict logGroup);

	@Query("Delete FROM light_loggroup_dict WHERE id = :id")
	public int deleteItems(final int id);

	@Query("Delete FROM light_loggroup_dict")
	public int deleteAll();

	@Query("SELECT * FROM light_loggroup_dict order by id desc")
	public List<LightLogGroupDict> getAll();

	@Query("SELECT * FROM light_loggroup_dict WHERE id = :id")
	public LightLogGroupDict getItem(final int id);

	/**
	 * Returns the row with the highest id, or null when the table is empty.
	 */
	@Query("SELECT * FROM light_loggroup_dict order by id desc limit 1")
	public LightLogGroupDict getLastItem();

}
