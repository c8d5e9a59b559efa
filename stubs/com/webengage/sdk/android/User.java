package com.webengage.sdk.android;

import android.util.Log;

/**
 * Stand-in for WebEngage's user: it logs what it is handed.
 */
public class User {

    private static final String TAG = "WebEngage";

    public void setAttribute(String key, String value) {
        Log.i(TAG, "setAttribute: " + key + "=" + value);
    }

    public void login(String identifier) {
        Log.i(TAG, "login: " + identifier);
    }

    public void logout() {
        Log.i(TAG, "logout");
    }
}
