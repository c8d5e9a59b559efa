/*
 * Connects the AppsFlyer library to the notification receiver interface. Push tokens go to
 * AppsFlyer as uninstall-tracking tokens and user ids as customer ids. The receiver claims only
 * messages marked for uninstall tracking, and accept then does nothing with them.
 */
package com.renbelor.android.notification.providers.appsflyer;

import android.content.Context;

import com.renbelor.android.init.AppsFlyerInitializer;
import com.renbelor.android.notification.RenbeLorNotificationReceiver;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * RenbeLorNotificationReceiver implementation for AppsFlyer
 */
public class AppsFlyerReceiver implements RenbeLorNotificationReceiver {

    private Context mContext;
    private AppsFlyerLib mAppsFlyer;

    public AppsFlyerReceiver(Context context) {
        mContext = context;
        // The initializer runs first, then the library instance is fetched and kept for the other
        // methods.
        AppsFlyerInitializer.initialize(mContext);
        mAppsFlyer = AppsFlyerLib.getInstance();
    }

    @Override
    public void initialize() {
        // NOOP
    }

    @Override
    public void acceptToken(String token) {
        mAppsFlyer.updateServerUninstallToken(mContext, token);
    }

    @Override
    public void acceptUserId(String userId) {
        mAppsFlyer.setCustomerUserId(userId);
    }

    @Override
    public boolean canAccept(RemoteMessage message) {
        if (message != null) {
            Map<String, String> data = message.getData();
            // Only the presence of the key matters, not its value. A null message or null data
            // gives false.
            if (data != null && data.containsKey("af-uinstall-tracking")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void accept(RemoteMessage message) {
        // NOOP
    }

    @Override
    public String describe() {
        return "AppsFlyer Receiver for Adda52 Rummy: <APPSFLYER_DEV_KEY>";
    }

    @Override
    public void shutdown() {
        // NOOP
    }
}
