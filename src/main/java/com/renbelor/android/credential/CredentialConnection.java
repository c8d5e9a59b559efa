/*
 * Connects to a bound credential service and, as soon as the platform reports the connection, asks
 * that service for the credential belonging to this app's own package. It reports success or
 * failure to a CredentialCallback, keyed by the service's package name. The remote interface is
 * kept in a field until the service disconnects.
 */
package com.renbelor.android.credential;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;

public class CredentialConnection implements ServiceConnection {

    private static final String TAG = getTag();

    private Context mContext;

    private CredentialCallback mCallback;

    private ISharedCredential mSharedCredential;

    public CredentialConnection(final Context context,
            final CredentialCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        logd("Service connected: " + name.flattenToString());

        final String packageName = name.getPackageName();
        // Wraps the raw binder in the ISharedCredential interface so its methods can be called.
        mSharedCredential = ISharedCredential.Stub.asInterface(service);

        // With no callback the service is not queried at all, though the interface is still kept.
        if (mCallback != null) {
            try {
                final RenbeLorCredential credential =
                        mSharedCredential.getCredential(
                                DeviceInfo.getInstance().getPackageName());
                // A null credential from the service counts as a failure, the same as a remote
                // exception.
                if (credential != null) {
                    mCallback.onCredentialRetrievalSucceeded(packageName, credential);
                } else {
                    mCallback.onCredentialRetrievalFailed(packageName);
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
                mCallback.onCredentialRetrievalFailed(packageName);
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        logd("Service disconnected");
        // Only the interface reference is dropped; the callback is not told about the disconnect.
        mSharedCredential = null;
    }

    // ------------
    // Misc Stuffs.
    // ------------

    private static String getTag() {
        // Log tags are limited to 23 characters, so longer tags are trimmed.
        final String tag = "STO/" + CredentialConnection.class.getSimpleName();
        // "STO/CredentialConnection" is 24 characters, so this branch is skipped and the tag
        // becomes "STO/CredentialConnecti+", 23 characters.
        if (tag.length() <= 23) {
            return tag;
        }

        // Mark the trimmed tag with a '+'.
        return tag.substring(0, 22) + "+";
    }

    private static void logi(final String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd() {
    }

    private static void logd(final String msg) {
    }

}
