package com.renbelor.android.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Housekeeping functions like checking what's installed on the device.
 * - Caches fraternal group Packages
 * - Fraternal group Packages are defined as - packages with the same signing key as the current
 *   one this is embedded itself!
 * - Can answer the question of other apps installed by the developer
 *
*/

public class LocalApplications {

    // Maintain Singleton
    private static final LocalApplications INSTANCE = new LocalApplications();

    private static final String                TAG           = getTag();

    /**
     * Both are created once in populateFactories. If that fails they stay null, and every
     * getFingerprint call then returns null.
     */
    private CertificateFactory  mCertificateFactory;

    private MessageDigest       mDigest;

    /**
     * Keyed by package name. Both maps are rebuilt from scratch on every scan.
     */
    private       Map<String,PackageInfo> mInstalledPackages = new HashMap<>();

    /**
     * Holds packages whose first signing certificate has the same SHA-256 digest as this app's
     * own. This app itself is never included.
     */
    private       Map<String,PackageInfo> mFraternalPackages = new HashMap<>();
    private       boolean                 mInitialized       = false;

    /**
     * These are replaced on every init() call. The receiver triggers a full rescan on a package
     * add or a full removal.
     */
    private static PackageReceiver        sPackageReceiver;
    private static IntentFilter           sPackageFilter;

    //Context
    private Context mContext;

    // Private Constructor
    private LocalApplications() {
    }

    /**
     * Obtain an instance to query installed applications.  Runs init() first if the instance
     * has not been initialized yet.
     * @return  the instance ready to be queried
     */
    public static LocalApplications getInstance(Context context) {
        // The first caller's context is kept in mContext and reused for rescans triggered by the
        // receiver.
        if (!INSTANCE.mInitialized) {
            init(context);
        }
        return INSTANCE;
    }

    /**
     * Initialize the object: registers the package receiver and populates the package caches.
     * @param context the context used to register the receiver and query the packages
     *
     */
    public static void init(final Context context) {
        // This must be set before populatePackages, which returns without scanning while mContext
        // is null.
        INSTANCE.mContext = context;

        // get a broadcast builder
        sPackageReceiver  = new PackageReceiver();
        sPackageFilter    = new IntentFilter();
        sPackageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        sPackageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package add and remove broadcasts carry a package: data URI. Without this scheme the
        // filter matches none of them.
        sPackageFilter.addDataScheme("package");

        // now register the receiver with the context
        context.registerReceiver(sPackageReceiver, sPackageFilter);

        // populate the certificate / digest instances
        INSTANCE.populateFactories();
        // The factories must be populated first, because getFingerprint uses them for every
        // package.
        INSTANCE.populatePackages();
        INSTANCE.mInitialized = true;
    }

    private void populatePackages() {
        if (mContext == null) {
            return;
        }
        // drop packages that may have been removed since the last scan
        mInstalledPackages.clear();
        // Cleared before rescanning so that packages removed since the last scan drop out.
        mFraternalPackages.clear();

        // get the Package manager
        PackageManager pm = mContext.getPackageManager();
        // Stays null if this app's own package info cannot be read.
        byte[] myPrint = null;

        // find the fingerprint of the current App
        try {
            myPrint = getFingerprint(pm.getPackageInfo(
                    DeviceInfo.getInstance().getPackageName(), getPackageFlags()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // walk the installed packages collecting the signatures and package names
        for (PackageInfo app : pm.getInstalledPackages(getPackageFlags())) {

            // add to the installed packages.
            String pkg = app.applicationInfo.packageName;
            // Every package is recorded here, including this app.
            mInstalledPackages.put(pkg, app);

            // not interested in myself
            if (DeviceInfo.getInstance().getPackageName().equals(pkg)) {
                logd("This is me: " + pkg);
                continue;
            }

            // an application signed with the same certificate is fraternal
            if (Arrays.equals(getFingerprint(app), myPrint)) {
                logd("This is fraternal: " + pkg);
                mFraternalPackages.put(pkg, app);
            }
        }
    }

    private void populateFactories() {
        try {
            mCertificateFactory = CertificateFactory.getInstance("X509");
            mDigest             = MessageDigest.getInstance("SHA256");
        } catch (Exception e) {
            logd("Caught: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Must use the same API 28 cut-off as getFingerprint. From P on, signingInfo is filled only
     * with GET_SIGNING_CERTIFICATES; before P, signatures is filled only with GET_SIGNATURES.
     */
    private int getPackageFlags() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ?
                PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
    }

    /** Process the list of Installed Fraternal Packages
     *
     * @return List of Strings with the package names of the fraternal packages installed
     */
    public List<String> getFraternalPackages() {
        // Returns a copy, so callers cannot change the cache. The order follows the HashMap and is
        // unspecified.
        return new ArrayList<>(mFraternalPackages.keySet());
    }

    /** Given a package name, ask whether this is installed with the same signature as you?
     *
     * @param pkg   The package Name
     * @return True for yes / False for no.
     */
    public boolean isFraternalPackage(final String pkg) {
        return mFraternalPackages.containsKey(pkg);
    }

    /**
     * Returns the 32-byte SHA-256 of the first signer's encoded certificate. Any failure, such as
     * an empty signer array, yields null.
     */
    private byte[] getFingerprint(PackageInfo app) {

        // setup for getting the signatures.
        byte[]       print = null;
        Signature[]  sigs  = null;

        try {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                sigs = app.signingInfo.getApkContentsSigners();
            } else {
                sigs = app.signatures;
            }

            // get a Certificate Instance using the cached certificate factory.
            X509Certificate certificate = (X509Certificate) mCertificateFactory.generateCertificate(
                    new ByteArrayInputStream(sigs[0].toByteArray()));

            // take the digest of the certificate as its print
            print = mDigest.digest(certificate.getEncoded());
        }
        catch (Exception e) {
            logd("Caught: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return print;
    }


    private String byteArrayToHexString(byte[] bytes){
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF maps a signed byte to 0..255, so byte -1 becomes 255 and prints
            // "FF". Each byte yields two uppercase hex characters.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    // logging stuff
    private static String getTag() {
        String tag = "STO/" + LocalApplications.class.getSimpleName();
        // "STO/LocalApplications" is 21 characters, within the 23-character log tag limit.
        return tag.length()<=23 ? tag : tag.substring(0,22)+"+";
    }

    private static void logi(String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String message) {
    }

    private static void logd() {
    }

    /**
     * Package Broadcast Receiver will receive any package installation information
     */
    public static class PackageReceiver extends BroadcastReceiver {

        /**
         * Any add or full removal rescans all installed packages, rather than updating only the
         * package named in the intent data.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // pickup the action
            String action = intent.getAction();

            // sanity
            if (action == null) {
                logd("PackageReceiver: invalid action");
                return;
            }

            // let user know
            logd("Received: " +  action + " for: " + intent.getData());

            // handle non null action here
            LocalApplications locapps = LocalApplications.getInstance(context);

            // requery the world if this broadcast is received.
            // this will auto pick the new package
            locapps.populatePackages();
        }
    }

}
