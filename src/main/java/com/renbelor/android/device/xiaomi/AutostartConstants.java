package com.renbelor.android.device.xiaomi;

/**
 * Shared keys for the autostart test. Sender and receiver must use the same action, category and
 * extra names, or the broadcasts go unmatched.
 */
public class AutostartConstants {

    /**
     * The intent category for detection
     */
    protected static final String AUTOSTART_INTENT_CATEGORY = "com.renbelor.android.CATEGORY_AUTOSTART";

    /**
     * The action for implicit broadcast
     */
    protected static final String AUTOSTART_INTENT_ACTION_IMPLICIT_BROADCAST = "com.renbelor.android.ACTION_IMPLICIT_BROADCAST";

    /**
     * The action for explicit broadcast
     */
    protected static final String AUTOSTART_INTENT_ACTION_EXPLICIT_BROADCAST = "com.renbelor.android.ACTION_EXPLICIT_BROADCAST";

    /**
     * The intent extra for test id
     */
    protected static final String AUTOSTART_INTENT_EXTRA_TEST_ID = "stockholm-test-id";

}
