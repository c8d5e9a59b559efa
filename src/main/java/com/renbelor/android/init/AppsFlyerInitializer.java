/*
 * Starts the AppsFlyer SDK once per process, using a static flag checked under a class lock; debug
 * logging follows non-production builds, and uninstall tracking is tied to the build's FCM sender
 * ID.
 */
package com.renbelor.android.init;

import android.content.Context;

import com.renbelor.android.BuildConfig;
import com.renbelor.android.device.DeviceInfo;
import com.appsflyer.AppsFlyerLib;

public class AppsFlyerInitializer {
    private static boolean sInitialized = false;
    public static synchronized void initialize(Context ctx) {
        if(sInitialized) {
            return;
        }

        AppsFlyerLib instance = AppsFlyerLib.getInstance();

        instance.setDebugLog(!DeviceInfo.getInstance().isProdBuild());
        instance.init(BuildConfig.STOCKHOLM_AF_API_KEY, null, ctx);
        instance.enableUninstallTracking(BuildConfig.STOCKHOLM_FCM_SENDERID);
        sInitialized = true;
    }
}
