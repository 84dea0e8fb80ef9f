/*
 * Concrete Room database: it builds the SQLite open helper whose callback creates, drops and
 * checks all four tables, registers those tables for change tracking, wipes them on request, and
 * lazily builds one DAO implementation per table. On open, RoomOpenHelper creates the tables for a
 * new file or runs the registered migrations for an older one. After migrating it calls
 * validateMigration, which compares each table's live schema with the expected TableInfo and
 * throws on any mismatch. The DAO fields are shared between threads and published through
 * double-checked locking.
 */
package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class LightDatabase_Impl extends LightDatabase {
  /**
   * Cached DAO instances are volatile so that a thread reading them outside the lock sees an
   * object that another thread has fully built.
   */
  private volatile LightDataDao _lightDataDao;

  private volatile LightLogDao _lightLogDao;

  private volatile LightLogGroupDao _lightLogGroupDao;

  private volatile LightRuntimeDao _lightRuntimeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(3) carries the schema version; RoomOpenHelper compares it with the file's version
    // to choose between creating, migrating or, where the configuration allows it, dropping and
    // recreating the tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key (scope, key) allows one row per key within a scope; encrypted
        // is NOT NULL here as in MIGRATION_2_3, so new and upgraded files end with the same
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_data_dict` (`scope` TEXT NOT NULL, `key` TEXT NOT NULL, "
            + "`value` TEXT, `value_type` INTEGER NOT NULL, `create_time` INTEGER, `modified_time` INTEGER," +
                " `encrypted` INTEGER NOT NULL, PRIMARY KEY(`scope`, `key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_log_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`group_id` TEXT NOT NULL, `level` TEXT NOT NULL, `message` TEXT, `origin` TEXT, `create_time` TEXT," +
                " `others` TEXT)");
        _db.execSQL("CREATE  INDEX `index_light_log_dict_group_id` ON `light_log_dict` (`group_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_loggroup_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`url` TEXT NOT NULL, `type` TEXT NOT NULL, `create_time` TEXT, `others` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_runtime_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " `group_id` TEXT NOT NULL, `cpu` INTEGER NOT NULL, `pss` INTEGER NOT NULL, `fps` REAL NOT NULL, " +
                "`create_time` TEXT, `others` TEXT)");
        _db.execSQL("CREATE  INDEX `index_light_runtime_dict_group_id` ON `light_runtime_dict` (`group_id`)");
        // room_master_table stores the schema identity. On later opens RoomOpenHelper reads it and
        // compares it with the hashes passed to its constructor, and it throws when the schema
        // changed without a version bump. The inserted string must equal the first hash argument.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f9073e30bd8f7d9" +
                "d6fa4af666355173b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table stays and is rewritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `light_data_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `light_log_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `light_loggroup_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `light_runtime_dict`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is recorded and change tracking is set up before user onOpen callbacks
        // run, so those callbacks work against a fully set-up database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column entry is (name, type, notNull, primaryKeyPosition): scope and key are
        // positions 1 and 2 of the composite key, and 0 means the column is not in the key.
        final HashMap<String, TableInfo.Column> _columnsLightDataDict = new HashMap<String, TableInfo.Column>(7);
        _columnsLightDataDict.put("scope", new TableInfo.Column("scope", "TEXT", true, 1));
        _columnsLightDataDict.put("key", new TableInfo.Column("key", "TEXT", true, 2));
        _columnsLightDataDict.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsLightDataDict.put("value_type", new TableInfo.Column("value_type", "INTEGER", true, 0));
        _columnsLightDataDict.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0));
        _columnsLightDataDict.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", false, 0));
        _columnsLightDataDict.put("encrypted", new TableInfo.Column("encrypted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightDataDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightDataDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLightDataDict = new TableInfo("light_data_dict", _columnsLightDataDict, _foreignKeysLightDataDict, _indicesLightDataDict);
        final TableInfo _existingLightDataDict = TableInfo.read(_db, "light_data_dict");
        // TableInfo.equals compares columns, foreign keys and indices. Any difference, such as a
        // migration that left encrypted nullable, stops the open with both schemas in the message.
        if (! _infoLightDataDict.equals(_existingLightDataDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_data_dict(com.wellebex.storage.LightDataDict).\n"
                  + " Expected:\n" + _infoLightDataDict + "\n"
                  + " Found:\n" + _existingLightDataDict);
        }
        // The checks run table by table, so the first mismatch ends the open and later tables are
        // not compared.
        final HashMap<String, TableInfo.Column> _columnsLightLogDict = new HashMap<String, TableInfo.Column>(7);
        _columnsLightLogDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLightLogDict.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0));
        _columnsLightLogDict.put("level", new TableInfo.Column("level", "TEXT", true, 0));
        _columnsLightLogDict.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsLightLogDict.put("origin", new TableInfo.Column("origin", "TEXT", false, 0));
        _columnsLightLogDict.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        _columnsLightLogDict.put("others", new TableInfo.Column("others", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightLogDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightLogDict = new HashSet<TableInfo.Index>(1);
        // Index(name, unique=false, columns) must match by name and column the index that both
        // createAllTables and MIGRATION_1_2 create.
        _indicesLightLogDict.add(new TableInfo.Index("index_light_log_dict_group_id", false, Arrays.asList("group_id")));
        final TableInfo _infoLightLogDict = new TableInfo("light_log_dict", _columnsLightLogDict, _foreignKeysLightLogDict, _indicesLightLogDict);
        final TableInfo _existingLightLogDict = TableInfo.read(_db, "light_log_dict");
        if (! _infoLightLogDict.equals(_existingLightLogDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_log_dict(com.wellebex.storage.LightLogDict).\n"
                  + " Expected:\n" + _infoLightLogDict + "\n"
                  + " Found:\n" + _existingLightLogDict);
        }
        // light_loggroup_dict expects no indices, so a migration that added one to this table
        // would also fail the check.
        final HashMap<String, TableInfo.Column> _columnsLightLoggroupDict = new HashMap<String, TableInfo.Column>(5);
        _columnsLightLoggroupDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLightLoggroupDict.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsLightLoggroupDict.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsLightLoggroupDict.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        _columnsLightLoggroupDict.put("others", new TableInfo.Column("others", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightLoggroupDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightLoggroupDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLightLoggroupDict = new TableInfo("light_loggroup_dict", _columnsLightLoggroupDict, _foreignKeysLightLoggroupDict, _indicesLightLoggroupDict);
        final TableInfo _existingLightLoggroupDict = TableInfo.read(_db, "light_loggroup_dict");
        if (! _infoLightLoggroupDict.equals(_existingLightLoggroupDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_loggroup_dict(com.wellebex.storage.LightLogGroupDict).\n"
                  + " Expected:\n" + _infoLightLoggroupDict + "\n"
                  + " Found:\n" + _existingLightLoggroupDict);
        }
        final HashMap<String, TableInfo.Column> _columnsLightRuntimeDict = new HashMap<String, TableInfo.Column>(7);
        _columnsLightRuntimeDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLightRuntimeDict.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0));
        _columnsLightRuntimeDict.put("cpu", new TableInfo.Column("cpu", "INTEGER", true, 0));
        _columnsLightRuntimeDict.put("pss", new TableInfo.Column("pss", "INTEGER", true, 0));
        _columnsLightRuntimeDict.put("fps", new TableInfo.Column("fps", "REAL", true, 0));
        _columnsLightRuntimeDict.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        _columnsLightRuntimeDict.put("others", new TableInfo.Column("others", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightRuntimeDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightRuntimeDict = new HashSet<TableInfo.Index>(1);
        _indicesLightRuntimeDict.add(new TableInfo.Index("index_light_runtime_dict_group_id", false, Arrays.asList("group_id")));
        final TableInfo _infoLightRuntimeDict = new TableInfo("light_runtime_dict", _columnsLightRuntimeDict, _foreignKeysLightRuntimeDict, _indicesLightRuntimeDict);
        final TableInfo _existingLightRuntimeDict = TableInfo.read(_db, "light_runtime_dict");
        if (! _infoLightRuntimeDict.equals(_existingLightRuntimeDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_runtime_dict(com.wellebex.storage.LightRuntimeDict).\n"
                  + " Expected:\n" + _infoLightRuntimeDict + "\n"
                  + " Found:\n" + _existingLightRuntimeDict);
        }
      }
    }, "f9073e30bd8f7d9d6fa4af666355173b", "3915cef07c711e8a75e5445f9f2df681");
    // The open helper gets the file name from the builder's configuration and uses the callback
    // above for create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so another SQLite open helper implementation can
    // be supplied without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to the tables listed here are what notify observers; a table left out would never
    // trigger invalidation.
    return new InvalidationTracker(this, "light_data_dict","light_log_dict","light_loggroup_dict","light_runtime_dict");
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread throws, because the deletes, the checkpoint and VACUUM can
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit or roll back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `light_data_dict`");
      _db.execSQL("DELETE FROM `light_log_dict`");
      _db.execSQL("DELETE FROM `light_loggroup_dict`");
      _db.execSQL("DELETE FROM `light_runtime_dict`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead log content back into the main file before VACUUM; the
      // returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller wrapped this call in an outer
      // transaction that is still open, the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LightDataDao LightDataDao() {
    // Fast path without locking once the DAO exists. The second null check under the lock stops
    // two threads that both saw null from building two instances.
    if (_lightDataDao != null) {
      return _lightDataDao;
    } else {
      synchronized(this) {
        if(_lightDataDao == null) {
          _lightDataDao = new LightDataDao_Impl(this);
        }
        return _lightDataDao;
      }
    }
  }

  @Override
  public LightLogDao LightLogDao() {
    // Same double-checked pattern as LightDataDao(), so each database object holds one
    // LightLogDao_Impl.
    if (_lightLogDao != null) {
      return _lightLogDao;
    } else {
      synchronized(this) {
        if(_lightLogDao == null) {
          _lightLogDao = new LightLogDao_Impl(this);
        }
        return _lightLogDao;
      }
    }
  }

  @Override
  public LightLogGroupDao LightLogGroupDao() {
    // Same pattern, so each database object holds one LightLogGroupDao_Impl.
    if (_lightLogGroupDao != null) {
      return _lightLogGroupDao;
    } else {
      synchronized(this) {
        if(_lightLogGroupDao == null) {
          _lightLogGroupDao = new LightLogGroupDao_Impl(this);
        }
        return _lightLogGroupDao;
      }
    }
  }

  @Override
  public LightRuntimeDao LightRuntimeDao() {
    // Same pattern, so each database object holds one LightRuntimeDao_Impl.
    if (_lightRuntimeDao != null) {
      return _lightRuntimeDao;
    } else {
      synchronized(this) {
        if(_lightRuntimeDao == null) {
          _lightRuntimeDao = new LightRuntimeDao_Impl(this);
        }
        return _lightRuntimeDao;
      }
    }
  }
}
