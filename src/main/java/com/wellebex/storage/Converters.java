/*
 * Converts between Date and a Long count of epoch milliseconds for Room. Null passes through in
 * both directions, so nullable time columns stay NULL.
 */
package com.wellebex.storage;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * Date <-> 毫秒时间戳，供 light_data_dict 的 create_time / modified_time 使用。
 */
public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
