/*
 * Receives the SMS Retriever broadcast, reduces its status to a timed-out flag, and re-sends it as
 * a local broadcast carrying the original action, the flag, the relay time and, on success only,
 * the message text. The local broadcast goes through LocalBroadcastManager, so it stays inside
 * this app's process.
 */
package com.renbelor.android.otpsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Takes Play services' SMS-retrieved broadcast and hands it on, inside this process, to the
 * receiver that {@link OtpManager} registered.
 */
public class OtpSmsReceiver extends BroadcastReceiver {

    private static final String TAG = getTag();

    /**
     * Anything but a SUCCESS status, or no status at all, is passed on as a timeout.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action ends here, and no local broadcast is sent.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A missing extras bundle leaves status null instead of throwing, and the next line then
        // counts it as timed out.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        boolean timedOut = status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS;
        logd("Retrieved SMS. Timed out: " + timedOut);

        // No permission is needed for the local action because LocalBroadcastManager only delivers
        // within the process; the timestamp is taken when the broadcast is relayed, not when the
        // SMS arrived.
        Intent local = new Intent(OtpConstants.STOCKHOLM_OTP_INTENT_ACTION_WITHOUT_PERMISSION)
                .putExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_ORIGINAL_ACTION, intent.getAction())
                .putExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_TIMEDOUT, timedOut)
                .putExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_TIMESTAMP, System.currentTimeMillis());
        // The message is read only when a SUCCESS status was found, and that guarantees extras is
        // non-null here.
        if (!timedOut) {
            local.putExtra(OtpConstants.STOCKHOLM_OTP_EXTRA_MESSAGE, extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }

    // "STO/OtpSmsReceiver" has 18 characters and is kept whole.
    private static String getTag() {
        String tag = "STO/" + OtpSmsReceiver.class.getSimpleName();
        // Log tags longer than 23 characters are cut to their first 22 characters plus '+', which
        // keeps every tag within 23.
        return tag.length() <= 23 ? tag : tag.substring(0, 22) + "+";
    }

    private static void logd(String msg) {
    }
}
