/*
 * Stores one FCM token string in the app's default shared preferences and reads it back, so a
 * token saved in one place can be fetched later from another.
 */
package com.renbelor.android.notification.firebase;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * This class manages FCM tokens for Android
 */
public class FcmTokenManager {

    private static final String FCM_TOKEN_STORE_KEY = "stockholm-fcm-token-string";

    public static void storeToken(Context ctx, String token) {
        // apply() writes in the background, and each call replaces any token stored earlier under
        // the same key.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(FCM_TOKEN_STORE_KEY, token)
                .apply();
    }

    public static String retrieveToken(Context ctx) {
        // Returns null when no token has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(FCM_TOKEN_STORE_KEY, null);
    }

}
