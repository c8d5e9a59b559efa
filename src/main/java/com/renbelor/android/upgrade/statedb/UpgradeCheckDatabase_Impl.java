/*
 * Backs the upgrade-check store with SQLite through Room. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and validates the single upgrade_checks table at schema version 4,
 * then passes it to the configured helper factory. onOpen records the opened database and starts
 * the invalidation tracker. clearAllTables empties the table inside a transaction and then
 * compacts the file. getDao lazily builds one DAO that every caller shares.
 */
package com.renbelor.android.upgrade.statedb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class UpgradeCheckDatabase_Impl extends UpgradeCheckDatabase {
  /**
   * Volatile so that the unlocked first read in getDao sees a DAO fully built by another thread.
   */
  private volatile UpgradeCheckDao _upgradeCheckDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares these identity hashes with the one kept in room_master_table, so
    // opening fails if the stored schema does not match this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list must match the one in validateMigration below; start_hour alone is the
        // primary key, and version_name is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upgrade_checks` (`start_hour` INTEGER NOT NULL, `check_status` INTEGER NOT NULL, `ref_id` INTEGER NOT NULL, `when_triggered` INTEGER NOT NULL, `when_started` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `bytes_downloaded` INTEGER NOT NULL, `version_name` TEXT, PRIMARY KEY(`start_hour`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that RoomOpenHelper reads back on later opens, and INSERT
        // OR REPLACE keeps it to a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d2c8a907e6fb6026cea81324f27aeb59\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `upgrade_checks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so the database is reachable through this instance when the tracker and the
        // callbacks run.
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
        // Builds the expected shape of upgrade_checks to compare with what TableInfo.read finds
        // after a migration; the 1 on start_hour is its primary-key position, and 0 marks columns
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsUpgradeChecks = new HashMap<String, TableInfo.Column>(8);
        _columnsUpgradeChecks.put("start_hour", new TableInfo.Column("start_hour", "INTEGER", true, 1));
        _columnsUpgradeChecks.put("check_status", new TableInfo.Column("check_status", "INTEGER", true, 0));
        _columnsUpgradeChecks.put("ref_id", new TableInfo.Column("ref_id", "INTEGER", true, 0));
        _columnsUpgradeChecks.put("when_triggered", new TableInfo.Column("when_triggered", "INTEGER", true, 0));
        _columnsUpgradeChecks.put("when_started", new TableInfo.Column("when_started", "INTEGER", true, 0));
        _columnsUpgradeChecks.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", true, 0));
        _columnsUpgradeChecks.put("bytes_downloaded", new TableInfo.Column("bytes_downloaded", "INTEGER", true, 0));
        _columnsUpgradeChecks.put("version_name", new TableInfo.Column("version_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpgradeChecks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpgradeChecks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpgradeChecks = new TableInfo("upgrade_checks", _columnsUpgradeChecks, _foreignKeysUpgradeChecks, _indicesUpgradeChecks);
        final TableInfo _existingUpgradeChecks = TableInfo.read(_db, "upgrade_checks");
        // Any difference in columns, types, nullability, foreign keys or indices aborts opening,
        // and the message shows both shapes.
        if (! _infoUpgradeChecks.equals(_existingUpgradeChecks)) {
          throw new IllegalStateException("Migration didn't properly handle upgrade_checks(com.renbelor.android.upgrade.statedb.UpgradeCheckEntity).\n"
                  + " Expected:\n" + _infoUpgradeChecks + "\n"
                  + " Found:\n" + _existingUpgradeChecks);
        }
      }
    }, "d2c8a907e6fb6026cea81324f27aeb59", "873b8ca78415bdaa8a96fce5c47381cb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "upgrade_checks");
  }

  @Override
  public void clearAllTables() {
    // The delete uses the writable connection and can block, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `upgrade_checks`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run after endTransaction even when the delete failed; VACUUM is
      // skipped while an outer transaction is still open, because SQLite cannot vacuum inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UpgradeCheckDao getDao() {
    // Double-checked locking: once a DAO exists, the fast path skips the lock, and the second null
    // check under the lock stops two threads from each building one.
    if (_upgradeCheckDao != null) {
      return _upgradeCheckDao;
    } else {
      synchronized(this) {
        if(_upgradeCheckDao == null) {
          _upgradeCheckDao = new UpgradeCheckDao_Impl(this);
        }
        return _upgradeCheckDao;
      }
    }
  }
}
