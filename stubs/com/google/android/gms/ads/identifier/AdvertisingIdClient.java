package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising id: one id generated on this device for the process,
 * given only while Play services is installed.
 */
public class AdvertisingIdClient {

    /**
     * A new id is generated for each process, whereas Play services keeps one id across restarts
     * until the user resets it.
     */
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();

    public static class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS) {
            throw new IOException("Google Play services is not installed");
        }
        Log.i("AdvertisingIdClient", "getAdvertisingIdInfo: " + ADVERTISING_ID);
        return new Info(ADVERTISING_ID);
    }
}
