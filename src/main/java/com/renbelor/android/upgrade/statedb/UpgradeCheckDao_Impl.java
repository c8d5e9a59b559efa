/*
 * Implements the upgrade_checks DAO on a RoomDatabase. Writes go through one prebuilt insertion,
 * deletion or update adapter, and each call is wrapped in its own transaction. Reads bind a pooled
 * RoomSQLiteQuery, walk the Cursor and copy each row into a new UpgradeCheckEntity. Check status
 * is stored as an integer code: UpgradeStatusCodes.getCodeByName converts it on write and
 * getNameByCode on read. Deletes and updates match rows on start_hour alone, and each read closes
 * its cursor and releases its query in a finally block, even when a column lookup throws.
 */
package com.renbelor.android.upgrade.statedb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.renbelor.android.upgrade.UpgradeStatusCodes;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UpgradeCheckDao_Impl implements UpgradeCheckDao {
  /**
   * Every statement runs against this database, which also supplies the begin, success and end
   * calls that bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * The three insert methods share this adapter, and its statement replaces any row that clashes
   * on a key.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUpgradeCheckEntity;

  /**
   * deleteOne and both deleteMany forms use this adapter, which matches by start_hour only.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUpgradeCheckEntity;

  /**
   * updateOne and both updateMany forms use this adapter, which rewrites all eight columns of the
   * row found by start_hour.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUpgradeCheckEntity;

  /**
   * This one prepared statement is shared, and deleteEverything must acquire it and hand it back
   * on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEverything;

  public UpgradeCheckDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUpgradeCheckEntity = new EntityInsertionAdapter<UpgradeCheckEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indices 1 to 8 in bind below, so adding a column means
        // changing both the list and the bind calls.
        return "INSERT OR REPLACE INTO `upgrade_checks`(`start_hour`,`check_status`,`ref_id`,`when_triggered`,`when_started`,`last_updated`,`bytes_downloaded`,`version_name`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpgradeCheckEntity value) {
        stmt.bindLong(1, value.getStartHour());
        // Status is stored as its integer code, not a name, and the readers reverse this with
        // getNameByCode.
        stmt.bindLong(2, UpgradeStatusCodes.getCodeByName(value.getCurrStatus()));
        stmt.bindLong(3, value.getReferenceId());
        stmt.bindLong(4, value.getWhenTriggered());
        stmt.bindLong(5, value.getWhenStarted());
        stmt.bindLong(6, value.getLastUpdated());
        stmt.bindLong(7, value.getBytesDownloaded());
        // A null version is written as SQL NULL, and Cursor.getString on the read side turns it
        // back into null.
        if (value.getVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersion());
        }
      }
    };
    this.__deletionAdapterOfUpgradeCheckEntity = new EntityDeletionOrUpdateAdapter<UpgradeCheckEntity>(__db) {
      @Override
      public String createQuery() {
        // Only start_hour is compared, so deleting an entity removes whatever row has its hour,
        // whatever its other fields hold.
        return "DELETE FROM `upgrade_checks` WHERE `start_hour` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpgradeCheckEntity value) {
        stmt.bindLong(1, value.getStartHour());
      }
    };
    this.__updateAdapterOfUpgradeCheckEntity = new EntityDeletionOrUpdateAdapter<UpgradeCheckEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement. The row is found by the
        // entity's own start_hour, so an entity whose hour has no row changes nothing and is not
        // inserted.
        return "UPDATE OR ABORT `upgrade_checks` SET `start_hour` = ?,`check_status` = ?,`ref_id` = ?,`when_triggered` = ?,`when_started` = ?,`last_updated` = ?,`bytes_downloaded` = ?,`version_name` = ? WHERE `start_hour` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpgradeCheckEntity value) {
        stmt.bindLong(1, value.getStartHour());
        stmt.bindLong(2, UpgradeStatusCodes.getCodeByName(value.getCurrStatus()));
        stmt.bindLong(3, value.getReferenceId());
        stmt.bindLong(4, value.getWhenTriggered());
        stmt.bindLong(5, value.getWhenStarted());
        stmt.bindLong(6, value.getLastUpdated());
        stmt.bindLong(7, value.getBytesDownloaded());
        if (value.getVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersion());
        }
        // Parameter 9 is the WHERE key, and it gets the same hour as parameter 1, so an update can
        // never move a row to a different hour.
        stmt.bindLong(9, value.getStartHour());
      }
    };
    this.__preparedStmtOfDeleteEverything = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The query text is fixed, so the one prepared statement can be reused for every clear.
        final String _query = "DELETE FROM upgrade_checks";
        return _query;
      }
    };
  }

  @Override
  public void insertOne(UpgradeCheckEntity checkEntity) {
    // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
    // insert back before the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUpgradeCheckEntity.insert(checkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMany(UpgradeCheckEntity... checkEntities) {
    __db.beginTransaction();
    try {
      // All the entities are written inside one transaction, so a failure partway leaves none of
      // the batch stored.
      __insertionAdapterOfUpgradeCheckEntity.insert(checkEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMany(List<UpgradeCheckEntity> checkEntities) {
    __db.beginTransaction();
    try {
      // This is the same all-or-nothing batch as the varargs form, fed from a List instead of an
      // array.
      __insertionAdapterOfUpgradeCheckEntity.insert(checkEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOne(UpgradeCheckEntity checkEntity) {
    __db.beginTransaction();
    try {
      // handle binds the entity's start_hour and runs the delete, and a missing row is not treated
      // as an error.
      __deletionAdapterOfUpgradeCheckEntity.handle(checkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMany(UpgradeCheckEntity... checkEntities) {
    __db.beginTransaction();
    try {
      // Each entity is deleted in turn inside one transaction, so the whole batch is undone
      // together on failure.
      __deletionAdapterOfUpgradeCheckEntity.handleMultiple(checkEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMany(List<UpgradeCheckEntity> checkEntities) {
    __db.beginTransaction();
    try {
      // This matches the varargs delete, with the entities taken from a List.
      __deletionAdapterOfUpgradeCheckEntity.handleMultiple(checkEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOne(UpgradeCheckEntity checkEntity) {
    __db.beginTransaction();
    try {
      // This runs a single UPDATE; the row is matched as the update adapter describes.
      __updateAdapterOfUpgradeCheckEntity.handle(checkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMany(UpgradeCheckEntity... checkEntities) {
    __db.beginTransaction();
    try {
      // Every entity is updated in one transaction, so an aborted update rolls back the ones
      // already applied.
      __updateAdapterOfUpgradeCheckEntity.handleMultiple(checkEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMany(List<UpgradeCheckEntity> checkEntities) {
    __db.beginTransaction();
    try {
      // This does the same as the varargs update, fed from a List.
      __updateAdapterOfUpgradeCheckEntity.handleMultiple(checkEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEverything() {
    // The statement is taken before the transaction and released only after endTransaction, so it
    // goes back to the shared slot whether the delete commits or rolls back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEverything.acquire();
    __db.beginTransaction();
    try {
      // This empties the table but keeps its structure, and on an already empty table it simply
      // deletes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEverything.release(_stmt);
    }
  }

  @Override
  public UpgradeCheckEntity getCheckEntity(long referenceId) {
    // ref_id is not the column the write adapters match on, so several rows may share it. With no
    // ORDER BY, only the row the cursor returns first is mapped.
    final String _sql = "SELECT * FROM upgrade_checks WHERE ref_id = ?";
    // The query comes from a pool and is sized for one argument, and the finally block releases it
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, referenceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are resolved by name once, before the row is read. getColumnIndexOrThrow
      // throws if the table lacks a column.
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
      final int _cursorIndexOfCurrStatus = _cursor.getColumnIndexOrThrow("check_status");
      final int _cursorIndexOfReferenceId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfWhenTriggered = _cursor.getColumnIndexOrThrow("when_triggered");
      final int _cursorIndexOfWhenStarted = _cursor.getColumnIndexOrThrow("when_started");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfBytesDownloaded = _cursor.getColumnIndexOrThrow("bytes_downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version_name");
      final UpgradeCheckEntity _result;
      // No matching row gives null rather than an empty entity, so callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new UpgradeCheckEntity();
        _result.setStartHour(_cursor.getInt(_cursorIndexOfStartHour));
        final UpgradeStatusCodes _tmpCurrStatus;
        // This reverses the integer encoding applied when the row was written.
        _tmpCurrStatus = UpgradeStatusCodes.getNameByCode(_cursor.getInt(_cursorIndexOfCurrStatus));
        _result.setCurrStatus(_tmpCurrStatus);
        _result.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
        _result.setWhenTriggered(_cursor.getLong(_cursorIndexOfWhenTriggered));
        _result.setWhenStarted(_cursor.getLong(_cursorIndexOfWhenStarted));
        _result.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
        _result.setBytesDownloaded(_cursor.getLong(_cursorIndexOfBytesDownloaded));
        _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UpgradeCheckEntity getCheckEntity(int hour) {
    // An int argument picks this overload: passing 7 looks up hour 7, while 7L would search ref_id
    // instead. start_hour is also the column deletes and updates match on.
    final String _sql = "SELECT * FROM upgrade_checks WHERE start_hour = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hour);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
      final int _cursorIndexOfCurrStatus = _cursor.getColumnIndexOrThrow("check_status");
      final int _cursorIndexOfReferenceId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfWhenTriggered = _cursor.getColumnIndexOrThrow("when_triggered");
      final int _cursorIndexOfWhenStarted = _cursor.getColumnIndexOrThrow("when_started");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfBytesDownloaded = _cursor.getColumnIndexOrThrow("bytes_downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version_name");
      final UpgradeCheckEntity _result;
      // A miss returns null here, just as in the ref_id lookup.
      if(_cursor.moveToFirst()) {
        _result = new UpgradeCheckEntity();
        _result.setStartHour(_cursor.getInt(_cursorIndexOfStartHour));
        final UpgradeStatusCodes _tmpCurrStatus;
        _tmpCurrStatus = UpgradeStatusCodes.getNameByCode(_cursor.getInt(_cursorIndexOfCurrStatus));
        _result.setCurrStatus(_tmpCurrStatus);
        _result.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
        _result.setWhenTriggered(_cursor.getLong(_cursorIndexOfWhenTriggered));
        _result.setWhenStarted(_cursor.getLong(_cursorIndexOfWhenStarted));
        _result.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
        _result.setBytesDownloaded(_cursor.getLong(_cursorIndexOfBytesDownloaded));
        _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UpgradeCheckEntity> getAllChecks() {
    // Rows come highest start_hour first, so stored hours 3, 12 and 9 are returned as 12, 9, 3.
    final String _sql = "SELECT * FROM upgrade_checks ORDER BY start_hour DESC";
    // There is nothing to bind, so the pooled query is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
      final int _cursorIndexOfCurrStatus = _cursor.getColumnIndexOrThrow("check_status");
      final int _cursorIndexOfReferenceId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfWhenTriggered = _cursor.getColumnIndexOrThrow("when_triggered");
      final int _cursorIndexOfWhenStarted = _cursor.getColumnIndexOrThrow("when_started");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfBytesDownloaded = _cursor.getColumnIndexOrThrow("bytes_downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version_name");
      // The list is presized to the cursor's row count, and an empty table yields an empty list,
      // never null.
      final List<UpgradeCheckEntity> _result = new ArrayList<UpgradeCheckEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops after the last.
      while(_cursor.moveToNext()) {
        final UpgradeCheckEntity _item;
        _item = new UpgradeCheckEntity();
        _item.setStartHour(_cursor.getInt(_cursorIndexOfStartHour));
        final UpgradeStatusCodes _tmpCurrStatus;
        _tmpCurrStatus = UpgradeStatusCodes.getNameByCode(_cursor.getInt(_cursorIndexOfCurrStatus));
        _item.setCurrStatus(_tmpCurrStatus);
        _item.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
        _item.setWhenTriggered(_cursor.getLong(_cursorIndexOfWhenTriggered));
        _item.setWhenStarted(_cursor.getLong(_cursorIndexOfWhenStarted));
        _item.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
        _item.setBytesDownloaded(_cursor.getLong(_cursorIndexOfBytesDownloaded));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getCheckCount() {
    // COUNT(1) always yields one row, so an empty table gives 0 here.
    final String _sql = "SELECT COUNT(1) FROM upgrade_checks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getChecksForHour(int startHour) {
    // This counts the rows stored for one hour. For example, 0 means no check exists yet for that
    // hour.
    final String _sql = "SELECT COUNT(1) FROM upgrade_checks WHERE start_hour = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startHour);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UpgradeCheckEntity> getChecksByStatus(UpgradeStatusCodes currStatus) {
    final String _sql = "SELECT * FROM upgrade_checks WHERE check_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The enum is converted to its integer code before binding, to match how check_status was
    // written.
    _statement.bindLong(_argIndex, UpgradeStatusCodes.getCodeByName(currStatus));
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
      final int _cursorIndexOfCurrStatus = _cursor.getColumnIndexOrThrow("check_status");
      final int _cursorIndexOfReferenceId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfWhenTriggered = _cursor.getColumnIndexOrThrow("when_triggered");
      final int _cursorIndexOfWhenStarted = _cursor.getColumnIndexOrThrow("when_started");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfBytesDownloaded = _cursor.getColumnIndexOrThrow("bytes_downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version_name");
      // This collects every row with the given status code, or returns an empty list when none
      // match.
      final List<UpgradeCheckEntity> _result = new ArrayList<UpgradeCheckEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpgradeCheckEntity _item;
        _item = new UpgradeCheckEntity();
        _item.setStartHour(_cursor.getInt(_cursorIndexOfStartHour));
        final UpgradeStatusCodes _tmpCurrStatus;
        _tmpCurrStatus = UpgradeStatusCodes.getNameByCode(_cursor.getInt(_cursorIndexOfCurrStatus));
        _item.setCurrStatus(_tmpCurrStatus);
        _item.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
        _item.setWhenTriggered(_cursor.getLong(_cursorIndexOfWhenTriggered));
        _item.setWhenStarted(_cursor.getLong(_cursorIndexOfWhenStarted));
        _item.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
        _item.setBytesDownloaded(_cursor.getLong(_cursorIndexOfBytesDownloaded));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UpgradeCheckEntity> getChecksByStatuses(List<UpgradeStatusCodes> currStatus) {
    // The SQL is built on each call because the number of placeholders depends on the list size.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM upgrade_checks WHERE check_status IN ( ");
    // A null list throws NullPointerException here, before any query is acquired.
    final int _inputSize = currStatus.size();
    // This appends one comma-separated '?' per status, so two statuses give "IN ( ?,? )".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(" )");
    final String _sql = _stringBuilder.toString();
    // Each status needs one bind argument, and the SQL has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Codes are bound in list order starting at index 1, so the first status fills the first
    // placeholder. A duplicate status just repeats its code.
    for (UpgradeStatusCodes _item : currStatus) {
      _statement.bindLong(_argIndex, UpgradeStatusCodes.getCodeByName(_item));
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
      final int _cursorIndexOfCurrStatus = _cursor.getColumnIndexOrThrow("check_status");
      final int _cursorIndexOfReferenceId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfWhenTriggered = _cursor.getColumnIndexOrThrow("when_triggered");
      final int _cursorIndexOfWhenStarted = _cursor.getColumnIndexOrThrow("when_started");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfBytesDownloaded = _cursor.getColumnIndexOrThrow("bytes_downloaded");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version_name");
      // Rows matching any listed status are collected in whatever order SQLite returns them, since
      // the query has no ORDER BY.
      final List<UpgradeCheckEntity> _result = new ArrayList<UpgradeCheckEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpgradeCheckEntity _item_1;
        _item_1 = new UpgradeCheckEntity();
        _item_1.setStartHour(_cursor.getInt(_cursorIndexOfStartHour));
        final UpgradeStatusCodes _tmpCurrStatus;
        _tmpCurrStatus = UpgradeStatusCodes.getNameByCode(_cursor.getInt(_cursorIndexOfCurrStatus));
        _item_1.setCurrStatus(_tmpCurrStatus);
        _item_1.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
        _item_1.setWhenTriggered(_cursor.getLong(_cursorIndexOfWhenTriggered));
        _item_1.setWhenStarted(_cursor.getLong(_cursorIndexOfWhenStarted));
        _item_1.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
        _item_1.setBytesDownloaded(_cursor.getLong(_cursorIndexOfBytesDownloaded));
        _item_1.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
