/*
 * Defines the Room database holding the upgrade_checks table and lazily builds one shared instance
 * of it.
 */
package com.renbelor.android.upgrade.statedb;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.renbelor.android.upgrade.UpgradeStatusCodes;

@Database (
		entities = {UpgradeCheckEntity.class},
	    version = 4,
		exportSchema = false
)
@TypeConverters ({UpgradeStatusCodes.class})
public abstract class UpgradeCheckDatabase extends RoomDatabase
{
	private final static String STOCKHOLM_UPGRADE_DATABASE_NAME = "stockholm-upgrades.db";
	// The field is volatile so the double-checked locking below hands other threads a fully built
	// instance.
	private static volatile UpgradeCheckDatabase sInstance = null;
	
	public abstract UpgradeCheckDao getDao();
	public static UpgradeCheckDatabase getInstance(final Context context)
	{
		if (sInstance == null)
		{
			synchronized (UpgradeCheckDatabase.class)
			{
				// This second check stops two racing first callers from both building a database.
				if (sInstance == null)
				{
					// Destructive fallback drops and recreates the tables when no migration to
					// version 4 exists, losing stored checks.
					sInstance = Room.databaseBuilder(context, UpgradeCheckDatabase.class, STOCKHOLM_UPGRADE_DATABASE_NAME)
							        .fallbackToDestructiveMigration()
							        .build();
				}
			}
		}
		return sInstance;
	}
}
