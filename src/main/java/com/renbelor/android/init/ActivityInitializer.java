/*
 * Static start-up helpers that an activity can call: a battery-saver check that logs only when an
 * exclusion is needed but not yet granted, the upgrade sequence, a permission snapshot sent as an
 * analytics event, and an asynchronous FCM token fetch that feeds two stores. The helpers share no
 * state except the log tag, so they do not depend on being called in any particular order among
 * themselves.
 */
package com.renbelor.android.init;

import android.content.Context;
import android.util.Log;

import com.renbelor.android.device.AttributionInfo;
import com.renbelor.android.device.DeviceOperations;
import com.renbelor.android.notification.firebase.FcmTokenManager;
import com.renbelor.android.permission.AndroidPermission;
import com.renbelor.android.permission.PermissionManager;
import com.renbelor.android.tracker.EventDispatcher;
import com.renbelor.android.upgrade.UpgradeProcessManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class ActivityInitializer {
    /**
     * Computed once at class load; "STO/ActivityInitializer" is exactly 23 characters, so getTag's
     * 23-character cap leaves it whole.
     */
    private final static String TAG = getTag();

    public static void initBatterySaverDetection(Context ctx) {
        if(DeviceOperations.needsBatterySaverExclusion(ctx)
                && !DeviceOperations.isBatterySaverExclusionGranted(ctx)) {
            logi("Initializing detection routines");
        }
    }

    public static void initUpgradeProcess(Context ctx) {
        // Check if a download was ongoing, then proceed with that.
        UpgradeProcessManager.restoreDownload(ctx);
        // Clean up any checks that are stale
        UpgradeProcessManager.cancelStaleUpgradeChecks(ctx);
        // Initialize the upgrade check
        UpgradeProcessManager.initUpgradeCheck(ctx);
    }

    /**
     * Checks each listed permission except PERMISSION_GENERIC_UNLISTED and fills a map of short
     * name to granted flag for the event and a log line for the same data; e.g. permissions A
     * granted and B denied give "A=ok / B=no" and {A=true, B=false}.
     */
    public static void dispatchPermissionStatus(final Context ctx) {
            Map<String, Object> eventData = new HashMap<>();
            StringBuilder logMessage = new StringBuilder();
            for (AndroidPermission permission : AndroidPermission.values()) {
                if (permission != AndroidPermission.PERMISSION_GENERIC_UNLISTED) {
                    boolean granted = PermissionManager.getInstance().hasPermission(ctx, permission);
                    logMessage.append(permission.getShortName())
                            .append(granted ? "=ok / " : "=no / ");
                    eventData.put(permission.getShortName(), granted);
                }
            }
            {
                int logMsgLen = logMessage.length();
                // The guard keeps an empty log line (no permissions checked) from being cut;
                // otherwise the trailing 3-character separator is removed.
                if (logMsgLen > 3) {
                    logMessage.setLength(logMsgLen - 3);    // Snip the end of the string which has a " / " appended
                }
            }

            logd("Permissions Status: " + logMessage.toString());
            EventDispatcher.getInstance().dispatchEvent("Permissions Status", eventData);
    }

    /**
     * Requests the instance ID asynchronously and returns at once; only the success path has a
     * listener, so a failed request updates neither FcmTokenManager nor AttributionInfo.
     */
    public static void ensureTokenIsAvailable(final Context ctx) {
        // Ensure we have the FCM token available at our end.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        FcmTokenManager.storeToken(ctx, token);
                        AttributionInfo.getInstance().setToken(ctx, token);
                    }
                });
    }

    /**
     * Prefixes the simple class name with "STO/" and, past 23 characters, keeps the first 22 and
     * appends "+" so the result is exactly 23.
     */
    private static String getTag() {
        String tag = "STO/" + ActivityInitializer.class.getSimpleName();
        if(tag.length() > 23) {
            tag = tag.substring(0, 22) + "+";
        }
        return tag;
    }

    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String msg) {
    }

    private static void logd() {
    }

}
