package com.webengage.sdk.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for WebEngage's event tracking: it logs each event.
 */
public class Analytics {

    private static final String TAG = "WebEngage";

    /**
     * Events are only logged here, while the real SDK sends them to its servers.
     */
    public void track(String eventName) {
        Log.i(TAG, "track: " + eventName);
    }

    public void track(String eventName, Map<String, ?> attributes) {
        Log.i(TAG, "track: " + eventName + " " + attributes);
    }
}
