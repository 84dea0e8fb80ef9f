/*
 * Declares the Room queries over light_data_dict. Every read, count and delete is filtered by
 * scope, and optionally by key. Inserts overwrite any row with the same scope and key, while
 * update only rewrites a row that already exists. LightDataDao_Impl implements these methods with
 * the same SQL.
 */
package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.Date;
import java.util.List;

/**
 * Room Dao of the key-value table light_data_dict.
 */
@Dao
public interface LightDataDao {

    @Query("SELECT `key` FROM light_data_dict WHERE scope = :scope")
    List<String> getAllkeys(String scope);

    @Query("SELECT count(*) FROM light_data_dict WHERE scope = :scope")
    long getLength(String scope);

    /**
     * Gives 0 or 1, since scope and key together form the table's primary key.
     */
    @Query("SELECT count(*) FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    int getItemCounts(String scope, String key);

    /**
     * null when the scope holds no such key.
     */
    @Query("SELECT * FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    LightDataDict getItem(String scope, String key);

    @Query("DELETE FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    int deleteItem(String scope, String key);

    @Query("DELETE FROM light_data_dict WHERE scope = :scope")
    int clearScopeDataItem(String scope);

    /**
     * 该 scope 下 value 的总长度（字节）。
     */
    @Query("SELECT total(length(CAST(value AS BLOB))) FROM light_data_dict WHERE scope = :scope")
    long getScopeDataSize(String scope);

    /**
     * null when the key is not stored yet.
     */
    @Query("SELECT create_time FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    Date getCreatedTime(String scope, String key);

    /**
     * REPLACE means writing an existing scope and key overwrites the old row instead of failing;
     * the long returned is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightDataDict dict);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LightDataDict> dicts);

    /**
     * Matches the row by scope and key and returns the number of rows changed, so a key that is
     * not stored yet gives 0 and nothing is inserted.
     */
    @Update
    int update(LightDataDict dict);
}
