/*
 * Room entity for one row of light_data_dict. Its field names are the column names that the DAO
 * binds and reads.
 */
package com.wellebex.storage;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * 键值存储的一条记录：scope + key 唯一，value 为 json 文本，value_type 为 LightStorageManager.Value_type 的索引。
 * The table schema is the one LightDatabase_Impl creates and validates.
 */
@Entity(tableName = "light_data_dict", primaryKeys = {"scope", "key"})
public class LightDataDict {

    @NonNull
    public String scope;

    @NonNull
    public String key;

    public String value;

    public int value_type;

    // Stored as milliseconds through Converters.
    public Date create_time;

    // Null until set; it is stored as NULL and read back as null.
    public Date modified_time;

    // true: value holds the Base64 AES text, not the clear value.
    public boolean encrypted;
}
