/*
 * Registers WebEngage with the application once, using a static flag checked under a class lock.
 * The default push channel settings come from the channel manager's default-named channel.
 * getChannelByName falls back to the built-in default, so it supplies that channel even if channel
 * initialisation has not run. Pro and lite builds differ in small icon, large icon and accent
 * colour (opaque red versus opaque grey), and debug mode is on outside production.
 */
package com.renbelor.android.init;

import android.app.Application;
import android.graphics.Color;

import com.renbelor.android.R;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.notification.channels.RenbeLorChannel;
import com.renbelor.android.notification.channels.RenbeLorChannelManager;
import com.webengage.sdk.android.PushChannelConfiguration;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

public class WebEngageInitializer {
    private static boolean sInitialized = false;

    public static synchronized void initialize(Application mainApp) {
        if(sInitialized) {
            return;
        }

        RenbeLorChannel rummyChannel = RenbeLorChannelManager.getChannelByName(RenbeLorChannelManager.DEFAULT_CHANNEL_NAME);
        boolean isProApp = DeviceInfo.getInstance().isProApp();
        PushChannelConfiguration configuration = new PushChannelConfiguration.Builder()
                .setNotificationChannelName(rummyChannel.getName())
                .setNotificationChannelDescription(rummyChannel.getDescription())
                .setNotificationChannelImportance(rummyChannel.getImportance())
                .build();
        WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                .setWebEngageKey("YOUR_WEBENGAGE_LICENSE_CODE")
                .setPushSmallIcon(isProApp ? R.drawable.notif_pro_small : R.drawable.notif_lite_small)
                .setPushLargeIcon(isProApp ? R.drawable.notif_pro_large : R.drawable.notif_lite_large)
                .setPushAccentColor(isProApp ? Color.argb(255, 255, 0, 0) : Color.argb(255, 110, 110, 110))
                .setDefaultPushChannelConfiguration(configuration)
                .setDebugMode(!DeviceInfo.getInstance().isProdBuild())
                .build();

        WebEngageActivityLifeCycleCallbacks activityLifeCycleCallbacks = new WebEngageActivityLifeCycleCallbacks(mainApp.getApplicationContext(), webEngageConfig);
        // The SDK is attached through activity lifecycle callbacks; the flag is set only after
        // registration, so an exception before this point lets a later call try again.
        mainApp.registerActivityLifecycleCallbacks(activityLifeCycleCallbacks);
        sInitialized = true;
    }
}
