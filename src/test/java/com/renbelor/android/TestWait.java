/*
 * Polls a condition on the calling thread until it holds, for background work that gives no
 * completion signal.
 */
package com.renbelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


/**
 * Waits for work that the library hands to its background threads.
 */
public final class TestWait {

    private TestWait() {}

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static boolean until(Condition condition) throws Exception {
        // At most 100 checks, 100 ms apart: about ten seconds before it gives up and returns
        // false.
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * The next activity the app starts, or null after 10 s.
     */
    public static Intent nextStartedActivity(Application app) throws Exception {
        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The result of until is not
        // checked, so the slot stays null when nothing starts.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
