/*
 * Bound service that gives fraternal apps this app's locally saved credential over the
 * ISharedCredential binder interface. Each bind returns a new stub whose getCredential identifies
 * the caller by its binder UID and answers only fraternal packages.
 */
package com.renbelor.android.credential;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renbelor.android.device.LocalApplications;

public class CredentialService extends Service {

    private static final String TAG = getTag();

    @Override
    public void onCreate() {
        super.onCreate();
        logd("Created CrendentialService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logd("Destroyed CredentialService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each onBind returns a fresh stub, and its getCredential runs on a binder thread for each
        // remote call.
        return new ISharedCredential.Stub() {

            @Override
            public RenbeLorCredential getCredential(String pkgName) throws RemoteException {
                // The caller is identified by its binder UID, not by the pkgName argument.
                Context context = CredentialService.this.getApplicationContext();
                String callingPackage = context.getPackageManager().getNameForUid(
                        Binder.getCallingUid());
                logd("Bound by: " + callingPackage);
                if (LocalApplications.getInstance(context).isFraternalPackage(callingPackage)) {
                    // Non-fraternal callers get null, which the stub sends as an absent result.
                    return RenbeLorCredential.load(context);
                } else {
                    logd("Not a fraternal package: " + callingPackage);
                    return null;
                }
            }
        };
    }

    //region Logging helpers
    private static void logi(String msg) {
        Log.i(TAG, msg);
    }


    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String msg) {
    }

    private static void logd() {
    }

    private static String getTag() {
        String tagName = "STO/" + CredentialService.class.getSimpleName();
        final int MAX_TAG_LEN = 23;
        if (tagName.length() <= MAX_TAG_LEN) {
            return tagName;
        }
        return tagName.substring(0, MAX_TAG_LEN - 1) + "+";
    }
    //endregion
}
