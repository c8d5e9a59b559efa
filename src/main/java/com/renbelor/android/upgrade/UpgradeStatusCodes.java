/*
 * Lists the stored status codes of an upgrade check, each tied to a coarser private phase that the
 * is/can predicates test. Callers such as cancelStaleUpgradeChecks therefore branch on the phase
 * rather than on the exact outcome. The two TypeConverter methods let Room store a status as its
 * integer code and read it back.
 */
package com.renbelor.android.upgrade;

import android.arch.persistence.room.TypeConverter;

public enum UpgradeStatusCodes {

    UPGRADE_API_CHECK_STARTED(0, UpgradeState.STATE_API_CHECK_IN_PROGRESS),
    UPGRADE_API_CHECK_FAILED(1, UpgradeState.STATE_EXITED_AFTER_API_CHECK),
    UPGRADE_API_CHECK_CANCELLED(2, UpgradeState.STATE_EXITED_AFTER_API_CHECK),
    // there are no app upgrades available
    UPGRADE_NOT_AVAILABLE(3, UpgradeState.STATE_EXITED_AFTER_API_CHECK),
    
    /**
     * A locally available upgrade shares the after-download phase with the download outcomes, so
     * isCompleted is true for it as well.
     */
    UPGRADE_AVAILABLE_LOCALLY(4, UpgradeState.STATE_EXITED_AFTER_DOWNLOAD),
    // there are app upgrades, but no upgrade has yet been downloaded
    UPGRADE_AVAILABLE_FOR_DOWNLOAD(5, UpgradeState.STATE_BETWEEN_API_CHECK_AND_DOWNLOAD),

    UPGRADE_DOWNLOAD_IN_PROGRESS(6, UpgradeState.STATE_DOWNLOAD_IN_PROGRESS),
    UPGRADE_DOWNLOAD_FAILED_TRANSPORT(7, UpgradeState.STATE_EXITED_AFTER_DOWNLOAD),
    UPGRADE_DOWNLOAD_CANCELLED(8, UpgradeState.STATE_EXITED_AFTER_DOWNLOAD),
    UPGRADE_DOWNLOAD_SUCCEEDED(9, UpgradeState.STATE_EXITED_AFTER_DOWNLOAD),
    UPGRADE_DOWNLOAD_FAILED_STORAGE(10, UpgradeState.STATE_EXITED_AFTER_DOWNLOAD),

    /**
     * Fallback for codes that match no entry; its phase makes every predicate return false.
     */
    UPGRADE_STATUS_UNKNOWN(-1, UpgradeState.STATE_UNSPECIFIED);

    private enum UpgradeState {
        STATE_API_CHECK_IN_PROGRESS,
        STATE_EXITED_AFTER_API_CHECK,
        STATE_BETWEEN_API_CHECK_AND_DOWNLOAD,
        STATE_DOWNLOAD_IN_PROGRESS,
        STATE_EXITED_AFTER_DOWNLOAD,
        STATE_UNSPECIFIED};
    private int mCode;
    private UpgradeState mState;

    UpgradeStatusCodes(int code, UpgradeState state) {
        this.mCode = code;
        this.mState = state;
    }

    public int getCode() {
        return mCode;
    }

    public boolean isCheckingApi() {
        return mState == UpgradeState.STATE_API_CHECK_IN_PROGRESS;
    }

    public boolean isDownloading() {
        return mState == UpgradeState.STATE_DOWNLOAD_IN_PROGRESS;
    }

    public boolean canDownload() {
        return mState == UpgradeState.STATE_BETWEEN_API_CHECK_AND_DOWNLOAD;
    }

    public boolean isOutOfApiCheck() {
        return mState == UpgradeState.STATE_EXITED_AFTER_API_CHECK;
    }

    public boolean isCompleted() {
        return mState == UpgradeState.STATE_EXITED_AFTER_DOWNLOAD;
    }

    @TypeConverter
    public static UpgradeStatusCodes getNameByCode(int code){
        for(UpgradeStatusCodes status : UpgradeStatusCodes.values()){
            if(status.mCode == code) {
                return status;
            }
        }
        return UPGRADE_STATUS_UNKNOWN;
    }

    @TypeConverter
    public static int getCodeByName(UpgradeStatusCodes code){
        return code.getCode();
    }
}
