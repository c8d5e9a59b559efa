package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK: it logs what it is handed.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, Object conversionListener, Context context) {
        Log.i(TAG, "init: " + devKey);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog: " + debug);
    }

    public void enableUninstallTracking(String senderId) {
        Log.i(TAG, "enableUninstallTracking: " + senderId);
    }

    public void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode: " + currencyCode);
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking: " + application.getPackageName());
    }

    public void setCustomerUserId(String userId) {
        Log.i(TAG, "setCustomerUserId: " + userId);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken: " + token);
    }

    /**
     * Only logs the event, unlike the AppsFlyer SDK, which records it and sends it to AppsFlyer.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent: " + eventName + " " + eventValues);
    }
}
