package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics crash reporting: it only logs what it is handed.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Only logs, whereas Crashlytics records the exception for its crash report.
     */
    public static void logException(Throwable throwable) {
        Log.i(TAG, "logException: " + throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "setUserIdentifier: " + identifier);
    }
}
