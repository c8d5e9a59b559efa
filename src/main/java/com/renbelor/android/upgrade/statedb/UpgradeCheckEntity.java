/*
 * Holds one upgrade check as a row of upgrade_checks, keyed by the hour it started. Each row
 * carries a status, a reference id, trigger, start and last-update times from
 * System.currentTimeMillis, bytes downloaded and a version name. Equality and hashing use only the
 * start hour, matching the primary key. So two objects for the same hour count as the same check
 * in sets and maps, even when their other fields differ.
 */
package com.renbelor.android.upgrade.statedb;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.renbelor.android.upgrade.UpgradeStatusCodes;
import com.google.gson.Gson;

@Entity(tableName = "upgrade_checks")
public final class UpgradeCheckEntity {
    /**
     * Room needs a no-argument constructor; every field keeps its Java default, so status and
     * version start as null.
     */
    public UpgradeCheckEntity() {
        // dummy constructor for room
    }

    /**
     * The reference id starts at -1, and the start time stays 0 until setStartedAsNow or
     * setWhenStarted is called; the trigger and last-update times share one clock reading.
     */
    public UpgradeCheckEntity(int startHour, UpgradeStatusCodes currStatus) {
        mStartHour = startHour;
        mCurrStatus = currStatus;
        mReferenceId = -1;
        mWhenTriggered = mLastUpdated = System.currentTimeMillis();
        mBytesDownloaded=0;
    }

    /**
     * setStatus and setCurrStatus both write mCurrStatus, so callers may use either one.
     */
    public void setStatus(UpgradeStatusCodes status) {
        mCurrStatus = status;
    }

    public UpgradeStatusCodes getStatus() {
        return mCurrStatus;
    }

    public void setCurrStatus(UpgradeStatusCodes currStatus) {
        mCurrStatus = currStatus;
    }

    public UpgradeStatusCodes getCurrStatus() {
        return mCurrStatus;
    }

    public void setStartHour(int startHour) {
        mStartHour = startHour;
    }

    public int getStartHour() {
        return mStartHour;
    }

    public void setWhenTriggered(long whenTriggered) {
        mWhenTriggered = whenTriggered;
    }

    public void setWhenStarted(long whenStarted) {
        mWhenStarted = whenStarted;
    }

    public void setLastUpdated(long lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public void setUpdatedAsNow() {
        mLastUpdated = System.currentTimeMillis();
    }

    public void setStartedAsNow() {
        mWhenStarted = System.currentTimeMillis();
    }

    public long getWhenTriggered() {
        return mWhenTriggered;
    }

    public long getWhenStarted() {
        return mWhenStarted;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public void setBytesDownloaded(long downloaded) {
        mBytesDownloaded = downloaded;
    }

    public long getBytesDownloaded() {
        return mBytesDownloaded;
    }

    public void setReferenceId(long referenceId) {
        mReferenceId = referenceId;
    }

    public long getReferenceId() {
        return mReferenceId;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UpgradeCheckEntity)) {
            return false;
        }
        // Only mStartHour is compared; for example, two checks for hour 15 with different statuses
        // are equal.
        return this.mStartHour == ((UpgradeCheckEntity) o).mStartHour;
    }

    @Override
    public int hashCode() {
        // Returns the start hour itself, which stays consistent with equals.
        return mStartHour;
    }

    @Override
    public String toString() {
        return "UpgradeCheckEntity{" +
                "mStartHour=" + mStartHour +
                ", mCurrStatus=" + mCurrStatus +
                ", mReferenceId=" + mReferenceId +
                ", mWhenTriggered=" + mWhenTriggered +
                ", mLastUpdated=" + mLastUpdated +
                ", mBytesDownloaded=" + mBytesDownloaded +
                ", mVersion=" + mVersion +
                '}';
    }

    /**
     * Gson builds the JSON from the fields, so the keys are the m-prefixed field names, not the
     * column names.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    // A new check is always started at the start-of-hour timing. This is just to ensure
    // that this value can be used as as primary to keep states for only one entity.
    // This also simply lets you run upgrade checks at most once every hour.

    @PrimaryKey
    @ColumnInfo(name = "start_hour")
    @NonNull
    private int mStartHour;


    @ColumnInfo(name = "check_status")
    @NonNull
    private UpgradeStatusCodes mCurrStatus;

    @ColumnInfo(name = "ref_id")
    @NonNull
    private long mReferenceId;

    @ColumnInfo(name = "when_triggered")
    @NonNull
    private long mWhenTriggered;

    @ColumnInfo(name = "when_started")
    private long mWhenStarted;

    @ColumnInfo(name = "last_updated")
    @NonNull
    private long mLastUpdated;

    @ColumnInfo(name = "bytes_downloaded")
    @NonNull
    private long mBytesDownloaded;

    @ColumnInfo(name = "version_name")
    private String mVersion;
}
