/*
 * Holds an event name and an insertion-ordered param map that trackers and converters read and
 * change in place; the setters return the event so calls can be chained.
 */
package com.renbelor.android.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with its params, kept in the order they were added.
 */
public class TrackableEvent {

    private final String mEventName;
    /**
     * Adding a key that already exists replaces its value but keeps its first position in the
     * order.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public TrackableEvent(String eventName) {
        mEventName = eventName;
    }

    public TrackableEvent addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * A null map adds nothing.
     */
    public TrackableEvent addMultipleParams(Map<String, Object> params) {
        if (params != null) {
            // Keys already present are overwritten by the incoming values.
            mParams.putAll(params);
        }
        return this;
    }

    public boolean hasName(String name) {
        return mEventName.equals(name);
    }

    public Object getParam(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return mParams.get(key);
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * The live map: changes made through it show in the event.
     */
    public Map<String, Object> getAsMap() {
        return mParams;
    }

    public int getNumberOfParams() {
        return mParams.size();
    }
}
