/*
 * Counts the log entries Robolectric captured under a tag whose message starts with a prefix; has
 * means the count is above zero.
 */
package com.renbelor.android;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads what the stand-ins and the library logged during the current test.
 */
public final class TestLogs {

    private TestLogs() {}

    public static boolean has(String tag, String messageStart) {
        return count(tag, messageStart) > 0;
    }

    public static int count(String tag, String messageStart) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matching on a prefix lets callers ignore the end of a message, such as trailing
            // params.
            if (item.msg.startsWith(messageStart)) {
                count++;
            }
        }
        return count;
    }
}
