/*
 * Receives the local upgrade-check broadcast sent by UpgradeProcessManager.initUpgradeCheck. It
 * uses the manager's static flag so that the first availability check is scheduled only once per
 * process.
 */
package com.renbelor.android.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This receiver captures the {@link UpgradeCheckConstants#UPGRADE_CHECK_INTENT_ACTION} 
 * and schedules the first upgrade availability check.
 */
public class UpgradeCheckReceiver extends BroadcastReceiver {
    private static final String TAG = getTag();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The flag is set only after scheduling, so a second broadcast in the same process is
        // logged and ignored.
        if (!UpgradeProcessManager.isFirstUpgradeCheckScheduled()) {
            logi(intent.getAction() + " received. Scheduled first upgrade check after " 
                            + UpgradeCheckConstants.SCHEDULE_DELAY_FIRST_CHECK + " minute(s)");
            UpgradeProcessManager.scheduleUpgradeAvailabilityCheck(
                context, UpgradeCheckConstants.SCHEDULE_DELAY_FIRST_CHECK);
            UpgradeProcessManager.scheduledFirstUpgradeCheck();
        } else {
            logi(intent.getAction() + " received, but first upgrade check was already scheduled. Ignoring.");
        }
    }

    /**
     * Android log tags are kept within 23 characters; "STO/UpgradeCheckReceiver" has 24, so it
     * becomes "STO/UpgradeCheckReceiv+".
     */
    private static String getTag() {
        String tag = "STO/" + UpgradeCheckReceiver.class.getSimpleName();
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
     * Debug messages are dropped here; only the logi helpers reach the log.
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
