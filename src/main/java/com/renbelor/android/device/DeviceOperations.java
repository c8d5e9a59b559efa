package com.renbelor.android.device;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.renbelor.android.device.xiaomi.AutostartManager;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulation of Device specific operations.
 */

public class DeviceOperations {
    /**
     * Keys must be lowercase, because the manufacturer name is lowercased before the lookup.
     */
    private static Map<String, ComponentName> sManufacturerComponentMapping = new HashMap<>();

    // static initializers
    static {
        // if Xiaomi, then add this component.
        sManufacturerComponentMapping.put("xiaomi", new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    /**
     * Both methods share this intent. needsBatterySaverExclusion sets its component and
     * runBatterySaverExclusion launches it, so the check must run first.
     */
    private static Intent sAutostartIntent = new Intent();
    /**
     * Only ever set to true. A later call for a manufacturer not in the map does not clear it.
     */
    private static boolean sAffectedDevice = false;
    private static final String TAG      = getTag();

    /**
     * Is the current Device subject to Battery Saver exclusion?
     * @param context .
     * @return True for yes.
     */
    public static boolean needsBatterySaverExclusion(final Context context) {
        String mfr = DeviceInfo.getInstance().getManufacturer().toLowerCase();
        if (sManufacturerComponentMapping.containsKey(mfr)) {
            sAutostartIntent.setComponent(sManufacturerComponentMapping.get(mfr));
            // An empty result means this device has no activity for the mapped component, so the
            // device is not marked affected.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                    sAutostartIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                logd("Affected device: " + mfr + " Component: " +
                        sManufacturerComponentMapping.get(mfr));
                sAffectedDevice = true;
            }
        } else {
            logd("Not an affected device");
        }
        return sAffectedDevice;
    }

    /**
     * Actually *do* the battery saver exclusion.
     */
    public static void runBatterySaverExclusion(final Context context) {
        if (sAffectedDevice) {
            // Obtain the Exclusion status...
            if (!isBatterySaverExclusionGranted(context)) {
                // if not yet granted, then actually ask for it.
                try {
                    // Only ActivityNotFoundException is handled here. It is logged and reported,
                    // not rethrown.
                    context.startActivity(sAutostartIntent);
                } catch (ActivityNotFoundException e) {
                    logd("Activity: " + sAutostartIntent.getComponent().flattenToString() + " Issue: " +e.getLocalizedMessage());
                    if (!DeviceInfo.getInstance().isProdBuild()) {
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Did we actually succeed in getting the battery saver and autoboot exclusions enabled?
     * @param context .
     * @return Enabled status.
     */
    public static boolean isBatterySaverExclusionGranted(final Context context) {
        return AutostartManager.isAutostartEnabled(context);
    }

    // logging stuff
    private static String getTag() {
        String tag = "STO/" + DeviceOperations.class.getSimpleName();
        // Android log tags are limited to 23 characters. "STO/DeviceOperations" is 20, so it is
        // kept whole.
        return tag.length()<=23 ? tag : tag.substring(0,22)+"+";
    }

    private static void logi(String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String message) {
    }

    private static void logd() {
    }

}
