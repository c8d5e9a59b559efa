/*
 * Sends app events to Firebase Analytics. The constructor fetches the FirebaseAnalytics instance
 * for the given context. trackEvent() runs the ticket-size parameter through the converter, copies
 * the event's map into a Bundle through MapToBundle and logs it. Events with a Firebase standard
 * equivalent are logged a second time under that name, with the same Bundle.
 */
package com.renbelor.android.tracker.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.renbelor.android.tracker.RenbeLorEventTracker;
import com.renbelor.android.tracker.ParamConverter;
import com.renbelor.android.tracker.TicketSizeSpecification;
import com.renbelor.android.tracker.TrackableEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker implements RenbeLorEventTracker {
    private static final String TAG = getTag();

    private FirebaseAnalytics mFirebaseAnalytics;
    private ParamConverter<Integer> mTicketSizeConverter;

    public FirebaseTracker(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mTicketSizeConverter = new ParamConverter<>(TicketSizeSpecification.getInstance());
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean canAccept(TrackableEvent event) {
        // Device Info events are turned away, as in the AppsFlyer tracker.
        return !event.hasName("Device Info");
    }

    @Override
    public void trackEvent(TrackableEvent event) {
        // The currency is added only when the converter reports success. It is added before the
        // Bundle is built, so it ends up in params.
        if (mTicketSizeConverter.convert(event, "ticketsize", FirebaseAnalytics.Param.VALUE)) {
            event.addParam(FirebaseAnalytics.Param.CURRENCY, "INR");
        }

        Bundle params = MapToBundle.convert(event.getAsMap());
        // Hyphens become underscores only for this first log; for example, 'Deposit-Completed' is
        // logged as 'Deposit_Completed'. The standard-name log below uses the mapped constant as
        // it is.
        mFirebaseAnalytics.logEvent(event.getEventName().replace('-', '_'), params);

        // Also log the matching Firebase standard event, if it differs from the original name
        String firebaseEventName = getFirebaseEventName(event);
        // Unmapped names fall back to the original name, so the second log happens only for the
        // four mapped events, and it reuses the same params Bundle.
        if (!event.hasName(firebaseEventName)) {
            mFirebaseAnalytics.logEvent(firebaseEventName, params);
        }
    }

    @Override
    public void shutdown() {
    }

    /**
     * The same four-way name mapping as the AppsFlyer tracker, here to Firebase standard event
     * constants, with the event's own name as the fallback.
     */
    private String getFirebaseEventName(TrackableEvent event) {
        String result = null;

        if (event.hasName("Deposit Completed")) {
            result = FirebaseAnalytics.Event.ECOMMERCE_PURCHASE;
        } else if (event.hasName("Registered")) {
            result = FirebaseAnalytics.Event.GENERATE_LEAD;
        } else if (event.hasName("Deposit Attempted")) {
            result = FirebaseAnalytics.Event.BEGIN_CHECKOUT;
        } else if (event.hasName("Logged In")) {
            result = FirebaseAnalytics.Event.LOGIN;
        }

        if (result == null) {
            result = event.getEventName();
        }

        return result;
    }

    @Override
    public String describe() {
        return "Firebase Analytics for Adda52 Rummy";
    }

    private static String getTag() {
        String tag = "STO/" + FirebaseTracker.class.getSimpleName();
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
