/*
 * Defines the light_runtime_dict row that the DAO reads and writes, with an index on group_id, the
 * column that its group queries and deletes filter on.
 */
package com.wellebex.storage;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * LightRuntime 信息
 */
@Entity(indices = {@Index("group_id")},tableName = "light_runtime_dict")
public class LightRuntimeDict {

    // Leave this at 0 on a new object: insert turns 0 into NULL, so SQLite assigns the id.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    /**
     * 分组
     */
    @ColumnInfo(name = "group_id")
    @NonNull
    public String groupId;

    /**
     * CPU
     */
    @ColumnInfo(name = "cpu")
    @NonNull
    public int cpu;

    @ColumnInfo(name = "pss")
    @NonNull
    public int pss;

    /**
     * Fps 帧率
     */
    @ColumnInfo(name = "fps")
    @NonNull
    public double fps;

    /**
     * 创建时间
     */
    @ColumnInfo(name = "create_time")
    public String create_time;

    /**
     * 其他信息
     */
    @ColumnInfo(name = "others")
    public String others;

}
