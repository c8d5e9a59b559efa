/*
 * Fans events out to trackers from one process-wide instance, which hands itself out only after
 * init has given it a context. Events sent while no tracker is registered are buffered and
 * replayed to each tracker as it registers. Once trackers exist, each event goes straight to all
 * of them. Every tracker receives its own copy of the event, and registration and dispatch hold
 * the same lock, so they never interleave.
 */
package com.renbelor.android.tracker;

import android.content.Context;
import android.util.Log;

import com.renbelor.android.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands every event to each registered tracker that accepts it, in registration order.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private static final String TAG = getTag();

    /**
     * Set once by init; getInstance refuses to return the instance until it is set.
     */
    private Context mContext;
    private final List<RenbeLorEventTracker> mAllRegisteredTrackers = new ArrayList<>();
    /**
     * Events sent before any tracker joined: the device id can arrive while onCreate is still
     * registering the trackers. Each tracker gets them as it joins.
     */
    private final List<TrackableEvent> mEarlyEvents = new ArrayList<>();

    private EventDispatcher() {}

    /**
     * The first context passed in is kept, and later calls are ignored.
     */
    public static synchronized void init(Context ctx) {
        if (INSTANCE.mContext == null) {
            INSTANCE.mContext = ctx;
        }
    }

    public static EventDispatcher getInstance() {
        // Calling getInstance before init throws instead of returning the dispatcher.
        if (INSTANCE.mContext == null) {
            throw new IllegalStateException("EventDispatcher is not initialized");
        }
        return INSTANCE;
    }

    /**
     * The tracker is initialized before it joins the list. Events come from the main thread and
     * from handler threads, so registering and dispatching take turns.
     */
    public synchronized void registerTracker(RenbeLorEventTracker tracker) {
        if (tracker == null) {
            return;
        }

        // initialize runs before the tracker joins the list, so no event reaches it before it is
        // set up.
        tracker.initialize();
        mAllRegisteredTrackers.add(tracker);
        logi("Registered: " + tracker.describe());
        // Early events are replayed in the order they were sent. The buffer is not cleared, so
        // every later tracker also gets them.
        for (TrackableEvent event : mEarlyEvents) {
            deliver(tracker, event);
        }
    }

    public void dispatchEvent(String eventName, Map<String, Object> params) {
        // A null params map gives an event without params, because addMultipleParams ignores null.
        dispatchEvent(new TrackableEvent(eventName).addMultipleParams(params));
    }

    public synchronized void dispatchEvent(TrackableEvent event) {
        // The event is buffered only while the list is empty; the loop then has nothing to run, so
        // the event is never delivered twice.
        if (mAllRegisteredTrackers.isEmpty()) {
            mEarlyEvents.add(event);
        }
        for (RenbeLorEventTracker tracker : mAllRegisteredTrackers) {
            deliver(tracker, event);
        }
    }

    /**
     * Each tracker gets its own copy, as trackers add params to the event they are given.
     */
    private void deliver(RenbeLorEventTracker tracker, TrackableEvent original) {
        // The copy is shallow: the map is new, but the param values are the same objects as in the
        // original.
        TrackableEvent event = new TrackableEvent(original.getEventName()).addMultipleParams(original.getAsMap());
        // canAccept is given the copy, so whatever it sees is exactly what trackEvent gets.
        if (tracker.canAccept(event)) {
            logd("Dispatching " + event.getEventName() + " to: " + tracker.describe());
            tracker.trackEvent(event);
        }
    }

    /**
     * "STO/EventDispatcher" has 19 characters and is kept whole.
     */
    private static String getTag() {
        String tag = BuildConfig.LOGTAG_PREFIX + EventDispatcher.class.getSimpleName();
        // Tags over 23 characters are cut to 22 plus '+'.
        return tag.length() <= 23 ? tag : tag.substring(0, 22) + "+";
    }

    private static void logi(String msg) {
        // Info messages are written in every build, unlike the debug ones.
        Log.i(TAG, msg);
    }

    private static void logd(String msg) {
        if (BuildConfig.DEBUG)
            Log.d(TAG, msg);
    }
}
