package com.renbelor.android.otpsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to manage OTP verifications.
 *
 */
public class OtpManager {

    /**
     * Singleton stuff
     */

    // TAG
    private static final String TAG = getTag();

    // Singleton accessor
    private static final OtpManager INSTANCE = init();

    // 5 minutes in millis
    private static final long FIVE_MINUTES_IN_MILLIS = 300 * 1000;

    // The receiver of the latest registration; a new registration replaces it
    private BroadcastReceiver mOtpReceiver;

    // Private init
    private OtpManager() {
        // NOOP
    }

    // Init
    private static OtpManager init() {
        // Simply new up an OtpManager
        return new OtpManager();
    }

    // Instance accessor
    public static OtpManager getInstance() {
        // The single instance is created eagerly when the class loads.
        return INSTANCE;
    }

    /**
     * Public manager stuff
     */

    /**
     * Call this to start receiving OTP without user-permission
     */

    public void registerToReceiveOtpWithoutPermission(final Context ctx, String otpSender, final OtpStatusCallback callback) {
        // Start the SMS retriever
        Task<Void> task = SmsRetriever.getClient(ctx).startSmsRetriever();
        // The receiver is registered only after the retriever starts. It listens through
        // LocalBroadcastManager, so only in-process broadcasts with the permission-free action
        // reach it, delivered on the main thread.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Once the retriever has started,
                // register a new broadcast-receiver to catch the extracted SMS token
                BroadcastReceiver registerForPermissionFreeToken = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        logd("Returned from SmsRetriever. Action: " + intent.getAction());
                        if (intent.getAction().equals(OtpConstants.STOCKHOLM_OTP_INTENT_ACTION_WITHOUT_PERMISSION)) {
                            // One code or timeout answers one registration
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                            // A missing timed-out flag defaults to true, so an incomplete
                            // broadcast is reported as a timeout.
                            boolean timedout = intent.getBooleanExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_TIMEDOUT, true);
                            if (timedout) {
                                logd("Timeout occurred.");
                                // The callback may be null, in which case results are dropped
                                // silently.
                                if (callback != null) {
                                    callback.onOtpTimedOut(otpSender);
                                }
                            } else {
                                String message = intent.getStringExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_MESSAGE);
                                // From the message we need to extract the OTP
                                String otp = extractOtp(message);
                                logd("Retrieved OTP: " + otp);
                                // If you got OTP, then finally publish it
                                // otherwise just publish timeout
                                if (otp != null) {
                                    if (callback != null) {
                                        // Falls back to the current time when the broadcast
                                        // carries no timestamp.
                                        callback.onOtpReceived(otpSender, otp, intent.getLongExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_TIMESTAMP, System.currentTimeMillis()));
                                    }
                                } else if (callback != null) {
                                    callback.onOtpTimedOut(otpSender);
                                }
                            }
                        }
                    }
                };
                // Register for local broadcast for the permission free receiver
                if (mOtpReceiver != null) {
                    LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mOtpReceiver);
                }
                mOtpReceiver = registerForPermissionFreeToken;
                LocalBroadcastManager.getInstance(ctx).registerReceiver(registerForPermissionFreeToken, new IntentFilter(OtpConstants.STOCKHOLM_OTP_INTENT_ACTION_WITHOUT_PERMISSION));
            }
        });
        // On a failure no receiver is registered and the caller is told of a timeout.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logd("Failed to start SmsRetriever: " + e.getLocalizedMessage());
                e.printStackTrace();
                if (callback != null) {
                    callback.onOtpTimedOut(otpSender);
                }
            }
        });
    }

    // Private extractor, given a message, finds an OTP in it
    // OTPs are 3-8 characters of digits and hyphens; the hyphens are removed
    private String extractOtp(String message) {
        // The first run of 3 to 8 digits or hyphens wins, with hyphens removed. "Code 12-34-56"
        // gives "123456", and "1234567890" gives "12345678". An earlier number in the text, such
        // as an amount, is taken instead of the OTP. A null message or no match returns null.
        String otp = null;

        if (message != null) {
            // now from message extract the otp
            final Pattern p = Pattern.compile("([\\d\\-]{3,8})");
            final Matcher m = p.matcher(message);
            if (m.find()) {
                otp = m.group(1).replaceAll("-", "");
            }
        }

        return otp;
    }

    /**
     * Utility stuff
     */

    // Computes the TAG for this class
    private static String getTag() {
        // "STO/OtpManager" is 14 characters, so it is used unchanged.
        String fullTag = "STO/" + OtpManager.class.getSimpleName();
        int tagLen = fullTag.length();
        if (tagLen <= 23) {
            return fullTag;
        } else {
            return fullTag.substring(0, 22) + "+";
        }
    }

    private static void logi(final String msg) { Log.i(TAG, msg); }
    private static void logi() { Log.i(TAG, "TS:" + System.currentTimeMillis()); }
    private static void logd(final String msg) { }
    private static void logd() { }
}
