/*
 * Shared string keys for OTP broadcasts: two intent actions, one with SMS permission and one
 * without, and extras for the timeout flag, message text, timestamp, sender and original action.
 */
package com.renbelor.android.otpsms;

/**
 *
 * Constants related to OTP stuff
 */
public class OtpConstants {

    public static final String STOCKHOLM_OTP_INTENT_ACTION_WITHOUT_PERMISSION = "stockholm-otp-intent-action-without-permission";

    public static final String STOCKHOLM_OTP_INTENT_ACTION_WITH_PERMISSION = "stockholm-otp-intent-action-with-permission";


    /**
     * OtpManager reads this extra with a default of true, so an intent without it counts as a
     * timeout.
     */
    public static final String STOCKHOLM_OTP_EXTRA_TIMEDOUT = "stockholm-extra-timed-out";

    public static final String STOCKHOLM_OTP_EXTRA_MESSAGE = "stockholm-extra-message";

    public static final String STOCKHOLM_OTP_EXTRA_TIMESTAMP = "stockholm-extra-timestamp";


    public static final String STOCKHOLM_OTP_EXTRA_SENDER = "stockholm-extra-sender";

    public static final String STOCKHOLM_OTP_EXTRA_ORIGINAL_ACTION = "stockholm-extra-original-action";
}
