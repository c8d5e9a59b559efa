/*
 * Declares the Room data-access contract for the upgrade_checks table. Inserts replace a
 * conflicting row, and deletes and updates act on existing rows. Lookups go by hour, reference id
 * or status code.
 */
package com.renbelor.android.upgrade.statedb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.renbelor.android.upgrade.UpgradeStatusCodes;

import java.util.List;

@Dao
public interface UpgradeCheckDao
{
	/**
	 * REPLACE means a row that clashes on a key is overwritten instead of raising an error.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertOne(UpgradeCheckEntity checkEntity);
	
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertMany(UpgradeCheckEntity... checkEntities);
	
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertMany(List<UpgradeCheckEntity> checkEntities);
	
	@Delete
	void deleteOne(UpgradeCheckEntity checkEntity);
	
	@Delete
	void deleteMany(UpgradeCheckEntity... checkEntities);
	
	@Delete
	void deleteMany(List<UpgradeCheckEntity> checkEntities);
	
	@Update
	void updateOne(UpgradeCheckEntity checkEntity);
	
	@Update
	void updateMany(UpgradeCheckEntity... checkEntities);

	@Update
	void updateMany(List<UpgradeCheckEntity> checkEntities);
	
	@Query ("DELETE FROM upgrade_checks")
	void deleteEverything();
	
	/**
	 * This overloads the hour lookup below: a long argument such as 5L selects this ref_id query,
	 * while an int such as 5 selects the start_hour one.
	 */
	@Query("SELECT * FROM upgrade_checks WHERE ref_id = :refId")
	UpgradeCheckEntity getCheckEntity(long refId);
	
	@Query("SELECT * FROM upgrade_checks WHERE start_hour = :hour")
	UpgradeCheckEntity getCheckEntity(int hour);
	
	/**
	 * Rows come back with the highest start_hour first.
	 */
	@Query ("SELECT * FROM upgrade_checks ORDER BY start_hour DESC")
	List<UpgradeCheckEntity> getAllChecks();
	
	@Query ("SELECT COUNT(1) FROM upgrade_checks")
	Integer getCheckCount();
	
	@Query ("SELECT COUNT(1) FROM upgrade_checks WHERE start_hour = :hour")
	Integer getChecksForHour(int hour);
	
	// Return all checks whose status is the given status
	@Query ("SELECT * FROM upgrade_checks WHERE check_status = :status")
	List<UpgradeCheckEntity> getChecksByStatus(UpgradeStatusCodes status);
	
	/**
	 * This matches any of the listed statuses, and Room expands the list into one placeholder per
	 * element.
	 */
	@Query ("SELECT * FROM upgrade_checks WHERE check_status IN ( :statuses )")
	List<UpgradeCheckEntity> getChecksByStatuses (List<UpgradeStatusCodes> statuses);
}
