/*
 * Declares the queries Room implements for light_log_dict rows: reading all rows or one group,
 * counting a group, inserting with overwrite on a key conflict, updating, and deleting one group
 * or everything.
 */
package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface LightLogDao {
    @Query("SELECT * FROM light_log_dict")
    List<LightLogDict> getAll();

    @Query("SELECT * FROM light_log_dict WHERE group_id = :groupId")
    List<LightLogDict> getAllByGroupId(String groupId);

    @Query("SELECT * FROM light_log_dict WHERE id = :id")
    LightLogDict getItem(String id);

    /**
     * Returns 0 when the group has no rows, so callers need no null check.
     */
    @Query("SELECT count(*) FROM light_log_dict WHERE group_id = :groupId")
    long getLength(String groupId);

    /**
     * REPLACE deletes a conflicting row with the same id before inserting; the returned long is
     * the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightLogDict dict);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(List<LightLogDict> dict);

    @Update
    int update(LightLogDict dict);


    /**
     * Returns the number of rows removed, which is 0 for an unknown group.
     */
    @Query("Delete FROM light_log_dict WHERE group_id = :groupId")
    int deleteItems(String groupId);

    @Query("Delete FROM light_log_dict")
    int deleteAll();
}
