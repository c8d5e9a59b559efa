/*
 * A test tracker that accepts every event and stores each copy the dispatcher delivers, so tests
 * can inspect what was tracked.
 */
package com.renbelor.android;

import com.renbelor.android.tracker.RenbeLorEventTracker;
import com.renbelor.android.tracker.TrackableEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tracker that keeps every event the dispatcher hands it.
 */
public class RecordingTracker implements RenbeLorEventTracker {

    /**
     * CopyOnWriteArrayList lets the dispatcher add events from handler threads while a test
     * iterates, without a ConcurrentModificationException.
     */
    public final List<TrackableEvent> events = new CopyOnWriteArrayList<>();

    /**
     * Scans every event and keeps the last match, so a repeated event gives its most recent copy;
     * returns null when no event has that name.
     */
    public TrackableEvent last(String name) {
        TrackableEvent found = null;
        for (TrackableEvent event : events) {
            if (event.hasName(name)) {
                found = event;
            }
        }
        return found;
    }

    @Override public void initialize() {}
    @Override public boolean canAccept(TrackableEvent event) { return true; }
    @Override public void trackEvent(TrackableEvent event) { events.add(event); }
    @Override public void shutdown() {}
    @Override public String describe() { return "Recording tracker"; }
}
