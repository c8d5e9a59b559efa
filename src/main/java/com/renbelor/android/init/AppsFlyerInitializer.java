package com.renbelor.android.init;

import android.content.Context;

import com.renbelor.android.device.DeviceInfo;
import com.appsflyer.AppsFlyerLib;

public class AppsFlyerInitializer {
    private static boolean sInitialized = false;
    /**
     * Synchronized together with the flag, so the SDK is set up once per process and later calls
     * return at once. Debug logging is on only for non-production builds.
     */
    public static synchronized void initialize(Context ctx) {
        if(sInitialized) {
            return;
        }

        AppsFlyerLib instance = AppsFlyerLib.getInstance();

        instance.setDebugLog(!DeviceInfo.getInstance().isProdBuild());
        instance.init("YOUR_APPSFLYER_DEV_KEY", null, ctx);
        instance.enableUninstallTracking("YOUR_FCM_SENDER_ID");
        sInitialized = true;
    }
}
