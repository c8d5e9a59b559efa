/*
 * Tests credential sharing between apps signed with the same certificate. setUp signs this app and
 * SIBLING with ONE and STRANGER with TWO, so LocalApplications counts only SIBLING as a sibling.
 * Credentials move between siblings in two ways: store broadcasts them, and fetchCredentials binds
 * each sibling's CredentialService and asks it over the binder. Incoming credentials are kept only
 * from siblings, and retrieve returns the newest one it knows. The helpers session, broadcast,
 * install and packageBroadcast set this up. broadcast and packageBroadcast idle the main looper so
 * receivers have run before they return. remote makes in-process binder calls go through Parcels,
 * as across processes.
 */
package com.renbelor.android.credential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.renbelor.android.TestCerts;
import com.renbelor.android.device.LocalApplications;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Credentials shared with sibling apps (same signing certificate), and the sibling scan.
 */
@RunWith(RobolectricTestRunner.class)
// The collected credentials are process-wide: fetching runs before the receiver test.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CredentialTest {

    /**
     * Signed with ONE like this app, so it counts as a sibling.
     */
    private static final String SIBLING = "com.belrolio.rummyapp";
    /**
     * Signed with TWO, so it never counts as a sibling.
     */
    private static final String STRANGER = "com.example.stranger";
    /**
     * Action that store sends to siblings and that broadcast here fakes arriving from one.
     */
    private static final String BROADCAST = "com.renbelor.android.ACTION_CREDENTIAL_BROADCAST";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestCerts.sign(shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()), TestCerts.ONE);
        install(SIBLING, TestCerts.ONE);
        install(STRANGER, TestCerts.TWO);
        // The package-added broadcast lets anything that tracks installed packages take STRANGER
        // into account before each test.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, STRANGER);
    }

    @Test
    public void siblingsAreThePackagesSignedLikeThisApp() {
        LocalApplications apps = LocalApplications.getInstance(mApp);
        // This app's own package is signed the same but is left out of the list.
        assertEquals(Collections.singletonList(SIBLING), apps.getFraternalPackages());
        assertFalse(apps.isFraternalPackage(STRANGER));
        assertFalse(apps.isFraternalPackage(mApp.getPackageName()));

        shadowOf(mApp.getPackageManager()).removePackage(SIBLING);
        // Removing the package and then announcing it brings the sibling list to empty.
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, SIBLING);
        assertTrue(apps.getFraternalPackages().isEmpty());
    }

    @Test
    public void storeSavesAndBroadcastsToSiblings() {
        // NONE saves nothing, so load has nothing to return.
        CredentialManager.store(mApp, CredentialType.NONE, "ignored", "ignored");
        assertNull(RenbeLorCredential.load(mApp));

        CredentialManager.store(mApp, CredentialType.BOTH, "alice", "s3cret");
        RenbeLorCredential saved = RenbeLorCredential.load(mApp);
        assertEquals("alice", saved.getUsername());
        // With BOTH the saved session token is the username as well.
        assertEquals("alice", saved.getSessionToken());
        assertEquals(mApp.getPackageName(), saved.getPackage());

        // Last broadcast sent, which is the one store just made.
        Intent sent = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(BROADCAST, sent.getAction());
        // Addressed to the sibling's package, not sent to every app.
        assertEquals(SIBLING, sent.getPackage());
        assertEquals(mApp.getPackageName(), sent.getStringExtra("stockholm-credential-package-name"));
        // Equal to the saved credential under RenbeLorCredential.equals, checked in
        // credentialRules.
        assertEquals(saved, sent.getParcelableExtra("stockholm-credential-data"));
    }

    @Test
    public void receiverKeepsOnlyWhatASiblingBroadcastsAndRetrieveTakesTheNewest() throws Exception {
        // Local credential "token-0" that any accepted broadcast must beat.
        CredentialManager.store(mApp, "token-0", "key-0");
        // Five seconds newer than now, so only the sender check can make retrieve ignore it.
        RenbeLorCredential fromStranger = session("token-x", "key-x", STRANGER, System.currentTimeMillis() + 5000);
        broadcast(fromStranger, STRANGER);
        // A sibling broadcast with no credential extra must be ignored without failing.
        broadcast(null, SIBLING);
        assertNotEquals("token-x", CredentialManager.retrieve(mApp).getSessionToken());

        // A minute ahead, so it is newer than the local token-0 and wins.
        RenbeLorCredential fromSibling = session("token-1", "key-1", SIBLING, System.currentTimeMillis() + 60000);
        broadcast(fromSibling, SIBLING);
        assertEquals("token-1", CredentialManager.retrieve(mApp).getSessionToken());
        // The winner is kept locally.
        assertEquals("token-1", RenbeLorCredential.load(mApp).getSessionToken());

        // A sender without the signature permission that names a sibling is not heard: here the
        // only sender is this app, so it gives the permission up.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).requestedPermissions = new String[0];
        // Newer still and naming a sibling, but the sender now lacks the permission, so token-1
        // stays.
        broadcast(session("token-s", "key-s", SIBLING, System.currentTimeMillis() + 90000), SIBLING);
        assertEquals("token-1", CredentialManager.retrieve(mApp).getSessionToken());
    }

    @Test
    public void fetchAgainUnbindsThroughItsOwnContextAndRetrieveOnTheMainThreadStopsWaiting() {
        CredentialManager.store(mApp, "token-0", "key-0");
        // The sibling answers with null, so the local credential remains the newest.
        IBinder remote = remote(new ISharedCredential.Stub() {
            @Override
            public RenbeLorCredential getCredential(String pkgName) {
                return null;
            }
        });
        // Binding an intent with this action for SIBLING connects to this binder.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.renbelor.android.ACTION_RETRIEVE_CREDENTIAL").setPackage(SIBLING),
                new ComponentName(SIBLING, CredentialService.class.getName()), remote);
        List<ServiceConnection> unbound = new ArrayList<>();
        // Records unbindService calls made through this wrapper only, to tell which context
        // released a connection.
        ContextWrapper other = new ContextWrapper(mApp) {
            @Override
            public void unbindService(ServiceConnection connection) {
                unbound.add(connection);
                super.unbindService(connection);
            }
        };

        CredentialManager.fetchCredentials(mApp);
        // Second fetch through other; only unbinds through other are recorded.
        CredentialManager.fetchCredentials(other);
        // The siblings answer on this (main) thread, so retrieve() gives up waiting and takes the local one.
        assertEquals("token-0", CredentialManager.retrieve(mApp).getSessionToken());

        // Runs the queued service connections, so the sibling is asked and the connection
        // released.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one unbind went through other: the connection the second fetch made.
        assertEquals(1, unbound.size());
    }

    @Test
    public void fetchBindsEachSiblingsServiceAndUnbindsOnceItAnswers() throws Exception {
        CredentialManager.store(mApp, "token-0", "key-0");
        // Five seconds newer than now, so it beats the local token-0.
        RenbeLorCredential siblings = session("token-2", "key-2", SIBLING, System.currentTimeMillis() + 5000);
        IBinder remote = remote(new ISharedCredential.Stub() {
            @Override
            public RenbeLorCredential getCredential(String pkgName) {
                // Answers only when asked for this app's package name, so the fetch must send its
                // own name.
                return mApp.getPackageName().equals(pkgName) ? siblings : null;
            }
        });
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.renbelor.android.ACTION_RETRIEVE_CREDENTIAL").setPackage(SIBLING),
                new ComponentName(SIBLING, CredentialService.class.getName()), remote);

        CredentialManager.fetchCredentials(mApp);
        shadowOf(Looper.getMainLooper()).idle();

        // The single connection was released after the sibling answered.
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
        assertEquals("token-2", CredentialManager.retrieve(mApp).getSessionToken());
    }

    @Test
    public void serviceAnswersSiblingsOnly() throws Exception {
        // USER saves only a username and password.
        CredentialManager.store(mApp, CredentialType.USER, "bob", "pw");
        // asInterface gets a proxy because remote hides the local interface, so arguments and the
        // result pass through Parcels.
        ISharedCredential service = ISharedCredential.Stub.asInterface(remote(
                Robolectric.buildService(CredentialService.class).create().get().onBind(new Intent())));

        // In-process calls carry this process's uid; naming it SIBLING makes the caller look like
        // a sibling.
        shadowOf(mApp.getPackageManager()).setNameForUid(Process.myUid(), SIBLING);
        RenbeLorCredential answered = service.getCredential(SIBLING);
        assertEquals("bob", answered.getUsername());
        assertEquals("pw", answered.getPassword());

        // Same uid now named as STRANGER, so the service must answer null.
        shadowOf(mApp.getPackageManager()).setNameForUid(Process.myUid(), STRANGER);
        assertNull(service.getCredential(STRANGER));
    }

    @Test
    public void credentialRules() {
        try {
            // Only half of each pair is set: a token without a key and a username without a
            // password.
            new RenbeLorCredential.Builder().setSessionToken("token-only").setUsername("name-only").build();
            throw new AssertionError("built a credential with neither pair");
        } catch (IllegalStateException expected) {
            // Token/key or username/password are needed.
        }
        RenbeLorCredential session = session("t", "k", SIBLING, 1000);
        // Same token and key as session, but a different package and a lastUpdated 1000 later.
        RenbeLorCredential sameSessionLater = session("t", "k", STRANGER, 2000);
        RenbeLorCredential both = new RenbeLorCredential.Builder().setSessionToken("t").setSessionKey("k")
                .setUsername("u").setPassword("p").setLastUpdated(3000).build();
        RenbeLorCredential user = new RenbeLorCredential.Builder().setUsername("u").setPassword("p")
                .setLastUpdated(500).build();
        // Equality, hashCode and compareTo all ignore the package and the 1000 gap in lastUpdated
        // here.
        assertEquals(session, sameSessionLater);
        assertEquals(session.hashCode(), sameSessionLater.hashCode());
        assertEquals(0, session.compareTo(sameSessionLater));
        assertNotEquals(session, both);
        assertNotEquals(user, both);
        // both (3000) is above user (500), and user is below session (1000).
        assertTrue(both.compareTo(user) > 0);
        assertTrue(user.compareTo(session) < 0);
    }

    /**
     * Session credential with a token and key and no username or password.
     */
    private static RenbeLorCredential session(String token, String key, String pkg, long updated) {
        return new RenbeLorCredential.Builder().setSessionToken(token).setSessionKey(key)
                .setPackage(pkg).setLastUpdated(updated).build();
    }

    /**
     * from goes in the package-name extra; a null credential leaves out the data extra, to test a
     * broadcast without it.
     */
    private void broadcast(RenbeLorCredential credential, String from) {
        Intent intent = new Intent(BROADCAST).putExtra("stockholm-credential-package-name", from);
        if (credential != null) {
            intent.putExtra("stockholm-credential-data", credential);
        }
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg, String cert) {
        shadowOf(mApp.getPackageManager()).installPackage(TestCerts.sign(TestCerts.packageInfo(pkg), cert));
    }

    private void packageBroadcast(String action, String pkg) {
        // The "package:" URI is how the platform's package broadcasts name the package.
        mApp.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The binder as another process sees it: calls cross as parcels through the proxy.
     */
    private static IBinder remote(IBinder local) {
        // queryLocalInterface returning null forces proxies, and onTransact hands each parcelled
        // call to the real binder.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
