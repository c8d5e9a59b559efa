/*
 * Shares one credential among a set of related ("fraternal") apps by gathering theirs over two
 * paths and keeping the newest. init registers a broadcast receiver, and fetchCredentials binds to
 * each fraternal package's credential service with a latch armed for one count per package.
 * UnbindingCallback adds each returned credential to the shared sorted set and unbinds, while
 * CredentialReceiver adds credentials pushed by siblings' store() calls. retrieve waits on the
 * latch for a bounded time, then weighs the greatest collected credential against the locally
 * saved one and saves the winner. All state is static, and each fetchCredentials call replaces the
 * previous latch and callback.
 */
package com.renbelor.android.credential;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.device.LocalApplications;
import com.crashlytics.android.Crashlytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CredentialManager {

    // Broadcasts add on the main thread while retrieve() reads on the caller's thread.
    private static SortedSet<RenbeLorCredential> sAllCredentials = Collections.synchronizedSortedSet(
            new TreeSet<>(RenbeLorCredential.CREDENTIALS_ASCENDING_COMPARATOR));

    /**
     * Maps a package name to the connection bound to it, so the callback can unbind by name;
     * fetchCredentials enters only successful binds.
     */
    private static Map<String, CredentialConnection> sAllConnections = new HashMap<>();

    /**
     * Counts one per fraternal package in the current fetch round; it stays null until the first
     * fetch, and then retrieve does not wait at all.
     */
    private static CountDownLatch sLatch;

    // Sibling services answer on the main thread: retrieve() waits at most this long for them.
    private static final long RETRIEVE_TIMEOUT_SECONDS = 5;

    /**
     * Set by fetchCredentials and shared by every connection created in that round.
     */
    private static CredentialCallback sCallback = null;

    private static final String TAG = getTag();

    /**
     * Registers the receiver for credential broadcasts from fraternal apps.
     *
     * @param context context from which this method is called
     */
    public static void init(Context context) {
        registerCredentialReceiver(context);
    }

    private static void registerCredentialReceiver(Context context) {
        // The receiver matches only intents that carry both this category and this action.
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addCategory(CredentialConstants.CREDENTIAL_INTENT_CATEGORY);
        broadcastFilter.addAction(CredentialConstants.CREDENTIAL_INTENT_ACTION_BROADCAST);
        CredentialReceiver credentialReceiver = new CredentialReceiver();
        // Only apps holding the signature permission, i.e. signed like this one, reach the receiver.
        context.registerReceiver(credentialReceiver, broadcastFilter,
                "com.renbelor.A52R_RECEIVE_CREDENTIAL", null);
        logd("Registered Reciever for: " + CredentialConstants.CREDENTIAL_INTENT_ACTION_BROADCAST);
    }

    /**
     * Fetch Credentials from the fraternal apps and store it in a data structure
     *
     * @param context context from which the method is called
     */
    public static void fetchCredentials(Context context) {
        List<String> pkgNames = LocalApplications.getInstance(context).getFraternalPackages();
        logd("Starting retrieval: " + pkgNames.size());
        // Example: with three fraternal packages the latch starts at 3; if one bind fails, two
        // retrieval results release retrieve. With no packages the latch starts at 0 and retrieve
        // never blocks.
        sLatch = new CountDownLatch(pkgNames.size());
        // Each fetch unbinds through the context that bound it.
        sCallback = new UnbindingCallback(context);
        // One Intent is reused, and setPackage retargets it at each package before that package's
        // bind.
        Intent intent = new Intent(CredentialConstants.CREDENTIAL_INTENT_ACTION_RETRIEVE);
        for (String pkg : pkgNames) {
            logd("Querying credentials: " + pkg);
            intent.setPackage(pkg);
            boolean success = false;
            CredentialConnection connection = new CredentialConnection(context, sCallback);
            // A throwing bindService leaves success false, so the loop goes on and the latch is
            // still counted down for this package.
            try {
                success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                logd("bindService() failed: " + e.getLocalizedMessage());
                if (!DeviceInfo.getInstance().isProdBuild()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
            logd("initServiceConnnection[" + pkg + "]: " + success);
            // A failed bind counts down here so the latch can still reach zero.
            if (success) {
                sAllConnections.put(pkg, connection);
            } else {
                sLatch.countDown();
            }
        }
    }

    /**
     * Store a session credential locally
     *
     * @param context Context from which the method is called
     * @param key     Session token
     * @param value   Session key
     */
    public static void store(Context context, String key, String value) {
        // Shorthand that always stores a session credential.
        store(context, CredentialType.SESSION, key, value);
    }

    /**
     * Store the credential type locally
     *
     * @param context    Context from which the method is called
     * @param type       Type of credential to be stored
     * @param first Username for type = USER, session token for type = SESSION
     * @param second       Password for type = USER, session key for type = SESSION
     */
    public static void store(Context context, CredentialType type, String first, String second) {
        // NONE stores nothing and sends no broadcast.
        if (type == CredentialType.NONE) {
            return;
        }
        RenbeLorCredential.Builder b = new RenbeLorCredential.Builder();
        // BOTH fills both pairs from the same two strings: store(ctx, BOTH, "a", "b") gives
        // session token "a", session key "b", username "a" and password "b".
        if (type == CredentialType.SESSION || type == CredentialType.BOTH) {
            b.setSessionToken(first);
            b.setSessionKey(second);
        }
        if (type == CredentialType.USER || type == CredentialType.BOTH) {
            b.setUsername(first);
            b.setPassword(second);
        }
        RenbeLorCredential credential = b.build();
        logd("Storing locally: " + credential);
        // Saved locally before broadcasting, so the local copy exists even when no fraternal
        // package is installed.
        credential.save(context);
        triggerBroadcast(context, credential);
    }

    /**
     * Sends one package-targeted broadcast per fraternal app, carrying the credential and this
     * app's package name, which the receiving CredentialReceiver checks against its own fraternal
     * list.
     */
    private static void triggerBroadcast(Context context, RenbeLorCredential credential) {
        List<String> pkgNames = LocalApplications.getInstance(context).getFraternalPackages();
        for (String pkg : pkgNames) {
            Intent intent = new Intent();
            intent.setAction(CredentialConstants.CREDENTIAL_INTENT_ACTION_BROADCAST);
            intent.setPackage(pkg);
            intent.putExtra(CredentialConstants.CREDENTIAL_INTENT_EXTRA_DATA, credential);
            intent.putExtra(CredentialConstants.CREDENTIAL_INTENT_EXTRA_PACKAGE, DeviceInfo.getInstance().getPackageName());
            context.sendBroadcast(intent);
            logd("Sent broadcast: " + intent.getAction() + " to: " + pkg);
        }
    }

    /**
     * Retrieve the newest credential from the local store and the fraternal apps
     *
     * @param context context from which the method is called
     * @return Returns a credential
     */
    public static RenbeLorCredential retrieve(Context context) {
        RenbeLorCredential winner;
        // The await result is ignored: once the timeout passes, retrieve goes on with whatever
        // credentials have arrived.
        if (sLatch != null) {
            try {
                sLatch.await(RETRIEVE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                logd("retrieve() failed: " + e.getLocalizedMessage());
                if (!DeviceInfo.getInstance().isProdBuild()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
                // An interrupted wait returns null without consulting the local store.
                return null;
            }
        }
        RenbeLorCredential localData = RenbeLorCredential.load(context);
        // The set is ordered ascending by its comparator, so last() is the greatest credential
        // gathered from siblings.
        RenbeLorCredential remoteData = sAllCredentials.size() == 0 ? null : sAllCredentials.last();

        // Only remote data present makes remote the winner; neither present gives null.
        if (localData == null) {
            if (remoteData == null) {
                winner = null;
                logd("No credentials in local or remote side.");
            } else {
                winner = remoteData;
                logd("Winner: " + winner);
            }
        } else {
            int comparison = localData.compareTo(remoteData);
            // A tie keeps the local credential; otherwise the greater side under compareTo wins.
            if (comparison == 0) {
                winner = localData;
                logd("No winner; local and remote are the same");
            } else {
                winner = comparison > 0 ? localData : remoteData;
                logd("Winner: " + winner);
            }
        }
        // Saving the winner makes a sibling's newer credential the local one, which
        // CredentialService then hands to other siblings.
        if (winner != null) {
            // persist the winner locally
            winner.save(context);
        }
        return winner;
    }

    /**
     * Handles every connection of one fetch round; success and failure both end that package's
     * connection, so each package counts down the latch exactly once here.
     */
    private static class UnbindingCallback implements CredentialCallback {
        /**
         * The context that bound the connections, needed to unbind them.
         */
        private Context mContext;

        private UnbindingCallback(Context context) {
            mContext = context;
        }

        @Override
        public void onCredentialRetrievalSucceeded(String pkgName, RenbeLorCredential data) {
            logd("Retrieved credentials: " + data + " from: " + pkgName);
            // A TreeSet drops an element its comparator ranks equal to one already present.
            sAllCredentials.add(data);
            endCredentialConnection(pkgName);
        }

        @Override
        public void onCredentialRetrievalFailed(String pkgName) {
            logd("Failed to retrieve credentials from: " + pkgName);
            endCredentialConnection(pkgName);
        }

        /**
         * Counts down before unbinding, and unbinds only packages whose bind was recorded in
         * sAllConnections.
         */
        private void endCredentialConnection(String pkg) {
            sLatch.countDown();
            CredentialConnection conn = sAllConnections.get(pkg);
            if (conn != null) {
                logd("Unbinding from: " + pkg);
                mContext.unbindService(conn);
            }
        }
    }

    /**
     * Receives credentials that fraternal apps push from store(). It accepts an intent only if the
     * action matches, the sender package extra names a fraternal package, and the payload is a
     * RenbeLorCredential; it then adds that credential to the set retrieve reads.
     */
    public static class CredentialReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logd("Received a broadcast.");
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if (action != null && action.equals(CredentialConstants.CREDENTIAL_INTENT_ACTION_BROADCAST)) {
                String intentBroadCaster = intent.getStringExtra(CredentialConstants.CREDENTIAL_INTENT_EXTRA_PACKAGE);
                // The sender is judged by the package extra the broadcaster wrote, not by the
                // broadcast itself.
                if (!LocalApplications.getInstance(context).getFraternalPackages().contains(intentBroadCaster)) {
                    logd("Intent Broadcaster [" + intentBroadCaster + "] is not a fraternal package.");
                    return;
                }
                Parcelable parcel = intent.getParcelableExtra(CredentialConstants.CREDENTIAL_INTENT_EXTRA_DATA);
                // instanceof also rejects a missing extra, since null is not an instance.
                if (!(parcel instanceof RenbeLorCredential)) {
                    return;
                }
                RenbeLorCredential receivedCredential = (RenbeLorCredential) parcel;
                logd("CredentialReceiver.onReceive(): Received Credential = " + receivedCredential);
                sAllCredentials.add(receivedCredential);
            } else {
                logd("Received action [" + action + "] is incorrect");
            }

        }
    }

    //region Logging helpers
    private static void logi(String msg) {
        Log.i(TAG, msg);
    }


    private static void logi() {
        // Logs only a timestamp, for marking a point in time.
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String msg) {
    }

    private static void logd() {
    }

    /**
     * Builds a log tag within the 23-character limit Android places on log tags.
     * "STO/CredentialManager" is 21 characters and is returned as is; a longer name is cut to 22
     * characters plus "+".
     */
    private static String getTag() {
        String tagName = "STO/" + CredentialManager.class.getSimpleName();
        final int MAX_TAG_LEN = 23;
        if (tagName.length() <= MAX_TAG_LEN) {
            return tagName;
        }
        return tagName.substring(0, MAX_TAG_LEN - 1) + "+";
    }
    //endregion
}
