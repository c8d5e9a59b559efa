/*
 * Registers OTP callbacks with OtpManager and feeds it SMS-retrieved broadcasts as Play services
 * would send them, then checks which code or timeout each callback gets. The callback writes into
 * this instance's fields, with mOtp holding sender:code and mAnswers counting all answers.
 * retrieved idles the main looper so the broadcast has been handled before any assert.
 */
package com.renbelor.android.otpsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SMS one-time code, from Play services' broadcast to the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {

    private Application mApp;
    private String mOtp, mTimedOutSender;
    private long mTime;
    private int mAnswers;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private void register(String sender) {
        OtpManager.getInstance().registerToReceiveOtpWithoutPermission(mApp, sender, new OtpStatusCallback() {
            @Override
            public void onOtpReceived(String otpSender, String otp, long timestamp) {
                mOtp = otpSender + ":" + otp;
                mTime = timestamp;
                mAnswers++;
            }

            @Override
            public void onOtpTimedOut(String otpSender) {
                mTimedOutSender = otpSender;
                mAnswers++;
            }
        });
    }

    @Test
    public void codeFromTheSmsOrATimeoutReachesTheCallback() {
        long before = System.currentTimeMillis();
        register("RUMMY");
        // Hyphens inside the code are dropped, so 12-34-56 gives 123456.
        retrieved(CommonStatusCodes.SUCCESS, "Your code is 12-34-56");
        assertEquals("RUMMY:123456", mOtp);
        // The reported timestamp must fall within the test's own run, between before and now.
        assertTrue(mTime >= before && mTime <= System.currentTimeMillis());

        register("RUMMY");
        // A TIMEOUT status carries no message and answers with the sender alone.
        retrieved(CommonStatusCodes.TIMEOUT, null);
        assertEquals("RUMMY", mTimedOutSender);
    }

    @Test
    public void aResentCodeAnswersOnlyTheLatestRegistrationAndOnlyOnce() {
        register("FIRST");
        // The second registration replaces the first, so only RESENT is answered. The second SMS
        // finds nothing registered, so mAnswers stays at 1.
        register("RESENT");
        retrieved(CommonStatusCodes.SUCCESS, "Code 4321");
        retrieved(CommonStatusCodes.SUCCESS, "Code 8765");
        assertEquals("RESENT:4321", mOtp);
        assertEquals(1, mAnswers);
    }

    @Test
    public void codeIsTheFirstRunOfThreeToEightDigitsOrHyphens() {
        // Ten digits yield their first eight, and the first run of at least three beats a later
        // one. Hyphens around and inside the digits are dropped, and two digits are too few, so
        // they give null.
        assertEquals("12345678", otpOf("Code 1234567890"));
        assertEquals("500", otpOf("Pay 500 then use 9876"));
        assertEquals("4321", otpOf("OTP: -43-21-"));
        assertNull(otpOf("No code, only 12"));
        // JUnit gives each test a new instance, so this sender was set by the no-code message
        // above: a message without a code is answered as a timeout.
        assertEquals("RUMMY", mTimedOutSender);
    }

    private String otpOf(String message) {
        // The reset makes a message without a code read as null rather than as the previous code.
        mOtp = null;
        register("RUMMY");
        retrieved(CommonStatusCodes.SUCCESS, message);
        return mOtp == null ? null : mOtp.substring("RUMMY:".length());
    }

    private void retrieved(int statusCode, String message) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
        if (message != null) {
            intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        }
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
