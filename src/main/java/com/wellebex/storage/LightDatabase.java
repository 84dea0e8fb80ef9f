/*
 * Declares the Room database over four tables, gives one DAO accessor per table, and supplies the
 * migrations that bring a version 1 or 2 file up to version 3. When a version 1 file is opened
 * with both migrations registered on the builder, Room runs MIGRATION_1_2 and then MIGRATION_2_3.
 * The second migration needs light_data_dict to exist already.
 */
package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;

/**
 * version = 3 must equal the highest migration target; raising it needs a new Migration that ends
 * at the new number, or older files cannot be opened.
 */
@Database(entities = {LightDataDict.class,LightLogDict.class,LightLogGroupDict.class,LightRuntimeDict.class}, version = 3)
@TypeConverters({Converters.class})
public abstract class LightDatabase extends RoomDatabase {
    abstract public LightDataDao LightDataDao();
    abstract public LightLogDao LightLogDao();
    abstract public LightLogGroupDao LightLogGroupDao();
    abstract public LightRuntimeDao LightRuntimeDao();

    // Adds the log, log group and runtime tables with their group_id indexes and leaves
    // light_data_dict as it is. Column types, nullability and index names here must match what
    // validateMigration expects after the upgrade, or the open fails.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Migration--> update Database schema from VERSION 1 to VERSION 2    
            //新增表
            database.execSQL("CREATE TABLE IF NOT EXISTS `light_log_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT" +
                    " NULL, `group_id` TEXT NOT NULL, `level` TEXT NOT NULL,`message` TEXT,`origin` TEXT,`create_time` " +
                    "TEXT,`others` TEXT)");
            database.execSQL("CREATE INDEX `index_light_log_dict_group_id` ON light_log_dict(`group_id`)");
            //新增表
            database.execSQL("CREATE TABLE IF NOT EXISTS `light_loggroup_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                    "NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL,`create_time` TEXT,`others` TEXT)");
            //新增表
            database.execSQL("CREATE TABLE IF NOT EXISTS `light_runtime_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT" +
                    " NULL, `group_id` TEXT NOT NULL, `cpu` INTEGER NOT NULL,`pss` INTEGER NOT NULL,`fps` DOUBLE NOT NULL," +
                    "`create_time` TEXT,`others` TEXT)");
            database.execSQL("CREATE INDEX `index_light_runtime_dict_group_id` ON light_runtime_dict(`group_id`)");

        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite rejects ADD COLUMN with NOT NULL unless there is a default, so DEFAULT 0 is
            // needed; rows already present get 0.
            database.execSQL("ALTER TABLE light_data_dict  ADD COLUMN encrypted INTEGER  NOT NULL DEFAULT 0");

        }
    };
}
