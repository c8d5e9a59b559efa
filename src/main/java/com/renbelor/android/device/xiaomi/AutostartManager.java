/*
 * Keeps autostart results in the app's default SharedPreferences: one int per test id tracking a
 * detection run, and one boolean under a fixed key holding the last verdict. AutostartDetector
 * writes the in-progress state, AutostartReceiver advances, reads and removes it, and
 * isAutostartEnabled reports the verdict.
 */
package com.renbelor.android.device.xiaomi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

public class AutostartManager {

    private static final String TAG = getTag();

    /**
     * Fixed key for the overall verdict; test ids are hex timestamps, so they never collide with
     * it.
     */
    private static final String AUTOSTART_STATUS_STORE_KEY = "stockholm-autostart-status";

    public static final int AUTOSTART_STATUS_UNKNOWN = 0;
    public static final int AUTOSTART_TEST_INPROGRESS = 1;
    public static final int AUTOSTART_IMPLICIT_RECEIVED = 2;

    /**
     * commit writes synchronously, which matters because the detector kills the process right
     * after storing the in-progress state.
     */
    @SuppressLint("ApplySharedPref")
    public static void storeTestStatus(Context context, String id, int result) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(id, result).commit();
    }

    public static int retrieveTestStatus(Context context, String id) {
        // Returns AUTOSTART_STATUS_UNKNOWN for an id never stored or already removed.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(id, AUTOSTART_STATUS_UNKNOWN);
    }

    @SuppressLint("ApplySharedPref")
    public static void removeTestStatus(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(id).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void storeStatus(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AUTOSTART_STATUS_STORE_KEY, enabled).commit();
    }

    public static boolean retrieveStatus(Context context) {
        // False until a test has finished, so a device never tested reads as disabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTOSTART_STATUS_STORE_KEY, false);
    }

    public static boolean isAutostartEnabled(Context context) {
        boolean enabled = retrieveStatus(context);
        logd("isAutostartEnabled: " + enabled);
        return enabled;
    }

    /***************************************************
     * Log functions Start
     ***************************************************/

    // Return Tag for this Class
    private static String getTag() {
        String clsname = "STO/" + AutostartManager.class.getSimpleName();
        return clsname.length() <= 23 ? clsname : clsname.substring(0, 22) + "+";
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

    /***************************************************
     * Log functions End
     ***************************************************/

}
