/*
 * Gives UpgradeProcessManager and the rest of the upgrade flow a fixed set of static download
 * hooks: restoring, scheduling and cancelling downloads, plus registering a downloader and a
 * callback. The arguments are accepted but not used, so callers such as cancelStaleUpgradeChecks
 * carry on as if each call had succeeded.
 */
package com.renbelor.android.upgrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;

/**
 * Entry point for app upgrade downloads; every operation is currently a no-op.
 */
@TargetApi(Build.VERSION_CODES.M)
public class UpgradeDownloadManager {

    private static final String TAG = getTag();

    public static void restoreDownload(Context ctx) {
        logd("restoreDownload: NOOP");
    }

    public static void cancelDownload(Context ctx, long refId) {
        logd("cancelDownload: NOOP");
    }

    public static void scheduleDownload(Context ctx, UpgradeCheckEntity checkEntity, AppUpgrade upgrade){
        logd("scheduleDownload: NOOP");
    }

    public static void setActiveDownloader(Object o) {
        logd("setActiveDownloader: NOOP");
    }

    public static void unsetActiveDownloader() {
        logd("unsetActiveDownloader: NOOP");
    }

    public static void setDownloadCallback(Object o) {
        logd("setDownloadCallback: NOOP");
    }

    public static void unsetDownloadCallback() {
        logd("unsetDownloadCallback: NOOP");
    }

    /**
     * The tag is built from UpgradeProcessManager's class name, so these logs share the manager's
     * tag. "STO/UpgradeProcessManager" has 25 characters and is cut to "STO/UpgradeProcessMana+"
     * to fit the 23-character limit.
     */
    private static String getTag() {
        String tag = "STO/" + UpgradeProcessManager.class.getSimpleName();
        if (tag.length() <= 23) {
            return tag;
        } else {
            return tag.substring(0, 22) + "+";
        }
    }

    // Helpers for upgrade-related logs - convenience for debugging
    private static void logd() {
    }

    /**
     * Debug messages are dropped here; only the logi helpers write to the log.
     */
    private static void logd(String msg) {
    }

    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

}
