/*
 * Forwards app events to the AppsFlyer SDK. The constructor runs the app's AppsFlyer initializer
 * and then caches the shared AppsFlyerLib instance. initialize() sets the currency and starts
 * tracking. trackEvent() then sends each accepted event, after running its ticket-size parameter
 * through the converter. When an event has an AppsFlyer standard equivalent, the same parameters
 * are sent a second time under that standard name.
 */
package com.renbelor.android.tracker.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renbelor.android.BuildConfig;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.init.AppsFlyerInitializer;
import com.renbelor.android.tracker.RenbeLorEventTracker;
import com.renbelor.android.tracker.ParamConverter;
import com.renbelor.android.tracker.TicketSizeSpecification;
import com.renbelor.android.tracker.TrackableEvent;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

public class AppsFlyerTracker implements RenbeLorEventTracker {
    private static final String TAG = getTag();

    /**
     * Kept next to the context because startTracking() takes the Application itself, while
     * trackEvent() calls take the application context.
     */
    private Application mApplication;
    private Context mContext;
    private AppsFlyerLib mAppsFlyer;
    private ParamConverter<Integer> mTicketSizeConverter;

    public AppsFlyerTracker(Application application) {
        mApplication = application;
        mContext = mApplication.getApplicationContext();
        AppsFlyerInitializer.initialize(mContext);
        mAppsFlyer = AppsFlyerLib.getInstance();
        mTicketSizeConverter = new ParamConverter<>(TicketSizeSpecification.getInstance());
    }

    @Override
    public void initialize() {
        // INR is the ISO 4217 code for the Indian rupee, set here before tracking starts.
        mAppsFlyer.setCurrencyCode("INR");
        mAppsFlyer.startTracking(mApplication);
    }

    @Override
    public boolean canAccept(TrackableEvent event) {
        // Device Info events are turned away here and in the Firebase tracker; every other event
        // is sent.
        return !event.hasName("Device Info");
    }

    @Override
    public void trackEvent(TrackableEvent event) {
        // A login sets the AppsFlyer customer user id before the event itself is sent below; a
        // missing or non-String username leaves the id unchanged.
        if (event.hasName("Logged In")) {
            Object username = event.getParam("username");
            if (username instanceof String) {
                mAppsFlyer.setCustomerUserId((String) username);
            }
        }

        // Runs before the event map is read below, so any value the converter writes under
        // af_revenue is part of both sends.
        mTicketSizeConverter.convert(event,"ticketsize", "af_revenue");

        mAppsFlyer.trackEvent(mContext, event.getEventName(), event.getAsMap());

        // Also send the matching AppsFlyer standard event, if it differs from the original name
        String afName = getAppsFlyerEventName(event);
        // Unmapped names come back unchanged, so this check keeps them from being sent twice; for
        // example, 'Registered' is sent once under its own name and once as COMPLETE_REGISTRATION.
        if (!event.hasName(afName)) {
            mAppsFlyer.trackEvent(mContext, afName, event.getAsMap());
        }
    }

    /**
     * Maps four app event names to AppsFlyer standard event constants, and falls back to the
     * event's own name for any other event.
     */
    private String getAppsFlyerEventName(TrackableEvent event) {
        String afName = null;

        if (event.hasName("Deposit Completed")) {
            afName = AFInAppEventType.PURCHASE;
        } else if (event.hasName("Registered")) {
            afName = AFInAppEventType.COMPLETE_REGISTRATION;
        } else if (event.hasName("Deposit Attempted")) {
            afName = AFInAppEventType.INITIATED_CHECKOUT;
        } else if (event.hasName("Logged In")) {
            afName = AFInAppEventType.LOGIN;
        }

        if (afName == null) {
            afName = event.getEventName();
        }

        return afName;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public String describe() {
        // Non-production builds append the AppsFlyer API key from the build config to the
        // description.
        return "AppsFlyer Tracker for Adda52 Rummy" +
                (DeviceInfo.getInstance().isProdBuild() ? "" : ": " + BuildConfig.STOCKHOLM_AF_API_KEY);
    }

    private static String getTag() {
        // Android log tags are limited to 23 characters. 'STO/AppsFlyerTracker' is 20 characters
        // and stays whole, while a longer name would keep its first 22 characters plus '+'.
        String tag = "STO/" + AppsFlyerTracker.class.getSimpleName();
        if (tag.length() > 23) {
            tag = tag.substring(0, 23 - 1) + "+";
        }
        return tag;
    }

    private static void logi(String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String message) {
    }

    private static void logd() {
    }
}
