/*
 * Defines the lifecycle EventDispatcher drives: initialize once at registration, then canAccept
 * and trackEvent for each event copy, with describe giving the label the dispatcher logs.
 */
package com.renbelor.android.tracker;

/**
 * An event sink registered with {@link EventDispatcher}.
 */
public interface RenbeLorEventTracker {

    /**
     * Called once, when the tracker is registered.
     */
    void initialize();

    /**
     * Whether this tracker takes the given event.
     */
    boolean canAccept(TrackableEvent event);

    /**
     * Called only for events that {@link #canAccept(TrackableEvent)} took.
     */
    void trackEvent(TrackableEvent event);

    void shutdown();

    String describe();
}
