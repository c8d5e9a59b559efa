/*
 * Sends app events to the app's own record-event API, holding them in a queue until flush() marks
 * the API available. initialize() schedules flush() on the application handler after 5 seconds.
 * After that, trackEvent() sends each event straight away, and events tracked earlier are replayed
 * in arrival order. Each send builds a JSON body from the event name and params, then hands an
 * ApiClient to the API handler.
 */
package com.renbelor.android.tracker.internal;

import android.util.Log;

import com.renbelor.android.api.ApiClient;
import com.renbelor.android.config.RenbeLorConfig;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;
import com.renbelor.android.tracker.RenbeLorEventTracker;
import com.renbelor.android.tracker.TrackableEvent;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class InternalTracker implements RenbeLorEventTracker {
    /**
     * One Gson instance, shared by every InternalTracker, serializes the payloads.
     */
    private static final Gson sGson = new Gson();
    private static final HandlerManager mHandlerManager = HandlerManager.getInstance();
    private static final String TAG = getTag();

    private Queue<TrackableEvent> mPendingEvents;
    /**
     * False until the first flush() and never reset, so once flushed every later event skips the
     * queue.
     */
    private boolean mApiAvailable;

    public InternalTracker() {
        mPendingEvents = new LinkedList<>();
        mApiAvailable = false;
    }

    @Override
    public void initialize() {
        // Flush queued events after a timeout, even if no configuration arrived
        mHandlerManager.post(HandlerType.TYPE_APPLICATION, new Runnable() {
            @Override
            public void run() {
                logd("Timeout. Flushing queue with default config.");
                flush();
            }
        }, 5000L);
    }

    @Override
    public boolean canAccept(TrackableEvent event) {
        // In production builds only Device Info events are accepted, which are the events the
        // AppsFlyer and Firebase trackers turn away. Other builds accept every event.
        return DeviceInfo.getInstance().isProdBuild() ? event.hasName("Device Info") : true;
    }

    @Override
    public void trackEvent(TrackableEvent event) {
        if (mApiAvailable) {
            trackEventInternal(event);
        } else {
            logd("Configuration not available. Queueing event: " + event.getEventName());
            mPendingEvents.add(event);
        }
    }

    @Override
    public void shutdown() {
    }

    private void trackEventInternal(TrackableEvent event) {
        // The event's name, then its params.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("eventname", event.getEventName());
        // putAll runs second, so a param named 'eventname' replaces the event's name in the
        // payload.
        payload.putAll(event.getAsMap());
        // Each event gets its own POST to the record-event endpoint, with the Gson-serialized
        // payload as the JSON body.
        ApiClient client = new ApiClient.Builder()
                .setApiDomain(RenbeLorConfig.getApiUri())
                .setApiName("record-event")
                .setMethod("POST")
                .setJsonData(sGson.toJson(payload))
                .build();

        mHandlerManager.post(HandlerType.TYPE_API, client);
    }

    public synchronized void flush() {
        // Set before the empty-queue check, so even a flush of an empty queue switches
        // trackEvent() to direct sending. A second call finds nothing and returns early.
        mApiAvailable = true;
        int queueLength = mPendingEvents.size();
        if (queueLength == 0) {
            logd("Empty queue.");
            return;
        }

        logd("Queue built up to: " + queueLength + " events.");

        // Polls exactly the size read above; for example, 3 queued events means 3 polls. poll()
        // returns null on an empty queue, and the null check skips that case.
        for (int i = 0; i < queueLength; ++i) {
            TrackableEvent event = mPendingEvents.poll();
            if (event != null) {
                trackEventInternal(event);
            }
        }
    }

    @Override
    public String describe() {
        return "Rummy Event Tracker";
    }

    private static String getTag() {
        String tag = "STO/" + InternalTracker.class.getSimpleName();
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
