/*
 * Persists download settings, the identifier of the running download and pending upgrade details
 * in the default SharedPreferences. Each static save, remove or retrieve method opens those
 * preferences afresh from the given Context. Writes use apply(), so they are committed to disk
 * asynchronously, but reads made afterwards see them at once. Readers fall back to defaults when
 * nothing is stored: true for both network permissions, -1 for the download identifier and null
 * for upgrade details.
 */
package com.renbelor.android.device;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

public class ApplicationBridge
{
    private static final String TAG = getTag();

    /**
     * These keys share the app's default preferences file with other settings, hence the common
     * prefix; renaming a key strands any value saved under the old one.
     */
    private static final String STOCKHOLM_BRIDGE_CAN_DOWNLOAD_ON_MOBILE = "stockholm-bridge-download-mobile";
    private static final String STOCKHOLM_BRIDGE_CAN_DOWNLOAD_ROAMING = "stockholm-bridge-download-roaming";
    private static final String STOCKHOLM_BRIDGE_MOST_RECENT_DOWNLOAD_ID = "stockholm-bridge-most-recent-download-id";
    private static final String STOCKHOLM_BRIDGE_AVAILABLE_UPGRADE_DETAILS = "stockholm-bridge-available-upgrade-details";

    /**
     * Both flags go through one editor, so they are applied together and never stored
     * half-updated.
     */
    public static void setDownloadPreferenceAspects(final Context context,
                                                    final boolean canDownloadOnMobile,
                                                    final boolean canDownloadWhileRoaming)
    {
        logd("Storing: canDownloadOnMobile = " + canDownloadOnMobile +
                " canDownloadWhileRoaming = " + canDownloadWhileRoaming);
        //noinspection deprecation
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(STOCKHOLM_BRIDGE_CAN_DOWNLOAD_ON_MOBILE, canDownloadOnMobile)
                .putBoolean(STOCKHOLM_BRIDGE_CAN_DOWNLOAD_ROAMING, canDownloadWhileRoaming)
                .apply();
    }

    /**
     * Defaults to true, so downloads over mobile data stay allowed until
     * setDownloadPreferenceAspects stores false.
     */
    public static boolean canDownloadOnMobile(final Context context)
    {
        //noinspection deprecation
        boolean returnee = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(STOCKHOLM_BRIDGE_CAN_DOWNLOAD_ON_MOBILE, true);
        logd("Returning: canDownloadOnMobile = " + returnee);
        return returnee;
    }

    /**
     * Same default-true rule as canDownloadOnMobile, applied to the roaming flag.
     */
    public static boolean canDownloadWhileRoaming(final Context context)
    {
        //noinspection deprecation
        boolean returnee = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(STOCKHOLM_BRIDGE_CAN_DOWNLOAD_ROAMING, true);
        logd("Returning: canDownloadWhileRoaming = " + returnee);
        return returnee;
    }

    public static void saveAvailableUpgradeDetails(final Context context, String upgradeDetails)
    {
        //noinspection deprecation
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(STOCKHOLM_BRIDGE_AVAILABLE_UPGRADE_DETAILS, upgradeDetails)
                .apply();
    }

    public static void removeAvailableUpgradeDetails(final Context context)
    {
        //noinspection deprecation
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(STOCKHOLM_BRIDGE_AVAILABLE_UPGRADE_DETAILS)
                .apply();
    }

    /**
     * Returns null both before any save and after removeAvailableUpgradeDetails, so callers treat
     * null as "no upgrade pending".
     */
    public static String retrieveAvailableUpgradeDetails(final Context context)
    {
        //noinspection deprecation
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(STOCKHOLM_BRIDGE_AVAILABLE_UPGRADE_DETAILS, null);
    }

    public static void saveRunningDownloadIdentifier(final Context context, final int downloadIdentifier)
    {
        //noinspection deprecation
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(STOCKHOLM_BRIDGE_MOST_RECENT_DOWNLOAD_ID, downloadIdentifier)
                .apply();
    }

    public static void removeRunningDownloadIdentifier(final Context context)
    {
        //noinspection deprecation
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(STOCKHOLM_BRIDGE_MOST_RECENT_DOWNLOAD_ID)
                .apply();
    }

    /**
     * -1 means no download is recorded, so a stored identifier of -1 cannot be told apart from an
     * empty slot.
     */
    public static int retrieveRunningDownloadIdentifier(final Context context)
    {
        //noinspection deprecation
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(STOCKHOLM_BRIDGE_MOST_RECENT_DOWNLOAD_ID, -1);
    }

    /**
     * Caps the log tag at 23 characters by cutting longer ones to 22 and appending "+";
     * "STO/ApplicationBridge" is 21 characters, so it is kept whole.
     */
    private static String getTag()
    {
        String rawTag = "STO/" + ApplicationBridge.class.getSimpleName();
        return (rawTag.length() <= 23 ? rawTag : (rawTag.substring(0, 22) + "+"));
    }
    private static void logd(String message)
    {
    }
    private static void logd()
    {
    }
    private static void logi(String message)
    {
        Log.i(TAG, message);
    }
    private static void logi()
    {
        logi("TS:" + System.currentTimeMillis());
    }
}
