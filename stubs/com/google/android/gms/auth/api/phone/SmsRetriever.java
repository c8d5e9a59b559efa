package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play services' SMS retriever. Starting it succeeds; the retrieved SMS, or the
 * timeout, arrives as the system broadcast named here, which the host sends.
 */
public class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private final Context mContext;

    private SmsRetriever(Context context) {
        mContext = context;
    }

    public static SmsRetriever getClient(Context context) {
        return new SmsRetriever(context);
    }

    /**
     * Always returns an already succeeded task and only logs, while real Play services starts
     * waiting for a matching SMS.
     */
    public Task<Void> startSmsRetriever() {
        Log.i("SmsRetriever", "startSmsRetriever: " + mContext.getPackageName());
        return Task.forResult(null);
    }
}
