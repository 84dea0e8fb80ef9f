/*
 * Declares the Room operations on the light_runtime_dict table: inserts that replace on a
 * conflicting id, an update by id, deletes and lookups by group_id, and single-row reads.
 */
package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Room Dao
 */
@Dao
public interface LightRuntimeDao {

    /**
     * When the id already exists, the old row is replaced; returns the row id SQLite reports.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightRuntimeDict dict);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(List<LightRuntimeDict> dicts);

    @Update
    int update(LightRuntimeDict dict);

    @Query("Delete FROM light_runtime_dict WHERE group_id = :groupId")
    int deleteItems(String groupId);

    @Query("Delete FROM light_runtime_dict")
    int deleteAll();

    @Query("SELECT * FROM light_runtime_dict")
    List<LightRuntimeDict> getAll();

    @Query("SELECT * FROM light_runtime_dict WHERE group_id = :groupId")
    List<LightRuntimeDict> getAllByGroupId(String groupId);

    /**
     * Counts the rows in a group without loading them.
     */
    @Query("SELECT count(*) FROM light_runtime_dict WHERE group_id = :groupId")
    long getLength(String groupId);

    @Query("SELECT * FROM light_runtime_dict WHERE id = :id")
    LightRuntimeDict getItem(String id);

    /**
     * Row with the highest id, or null when the table is empty.
     */
    @Query("SELECT * FROM light_runtime_dict order by id desc limit 1")
    LightRuntimeDict getLastItem();
}
