/*
 * Takes the "referrer" extra from an install broadcast and hands it to StoredAttributionInfo.store
 * for saving. A null intent ends the call early; with no extras the payload stays null, which
 * store ignores, so any referrer saved earlier is kept.
 */
package com.renbelor.android.device.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Install Receiver will receive any referrer information provided with the install broadcast.
 */

public class InstallReceiver extends BroadcastReceiver {
    private static final String      TAG       = getTag();

    @Override
    public void onReceive(Context context, Intent intent) {
        logd("InstallReceiver: invoked");
        if( intent == null ){
            return;
        }
        // pickup the action
        logd("Received: " +  intent.getAction());

        // pickup the referrer
        String payload = null;
        // Extras are null when the broadcast carries none, and then payload stays null.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            payload = bundle.getString("referrer");
            logd("Payload: " + payload);
        }

        // store
        StoredAttributionInfo.store(context, payload);

    }


    // logging stuff
    private static String getTag() {
        String tag = "STO/" + InstallReceiver.class.getSimpleName();
        // Log tags over 23 characters are cut to 22 plus "+"; "STO/InstallReceiver" has 19, so it
        // is kept whole.
        return tag.length()<=23 ? tag : tag.substring(0,22)+"+";
    }

    private static void logi(String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    /**
     * The logd bodies are empty, so debug messages are dropped; only logi writes to the log.
     */
    private static void logd(String message) {
    }

    private static void logd() {
    }
}
