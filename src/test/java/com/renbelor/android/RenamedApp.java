/*
 * Before the real application starts, installs a package entry under the chosen name, signed with
 * TestCerts.ONE and carrying the build's version name and a launcher activity. It also points the
 * API at a loopback server that tests reach through sServer. The nested classes fix the package
 * name so @Config can name each variant.
 */
package com.renbelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.renbelor.android.config.LoopbackServer;

/**
 * The app installed under another package name (the host's part): DeviceInfo derives the app's
 * name, type and build from it. A subclass names the package.
 */
public abstract class RenamedApp extends StockholmApplication {

    /**
     * Static so tests can reach the server of the application instance Robolectric created.
     */
    public static LoopbackServer sServer;

    private final String mPackageName;

    protected RenamedApp(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public void onCreate() {
        PackageInfo info = TestCerts.packageInfo(mPackageName);
        // Taken from the app's own build, so the installed entry reports the same version name.
        info.versionName = com.belrolio.rummyapp.BuildConfig.VERSION_NAME;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = mPackageName;
        launcher.name = "com.belrolio.rummyapp.RenbeLorActivity";
        info.activities = new ActivityInfo[]{launcher};
        // Installed before super.onCreate, so the package data exists when the application starts.
        shadowOf(getPackageManager()).installPackage(TestCerts.sign(info, TestCerts.ONE));
        // A non-production build sends every event to the API: keep it on loopback.
        sServer = new LoopbackServer().useAsApi();
        super.onCreate();
    }

    public static class DevApp extends RenamedApp {
        public DevApp() {
            super("com.belrolio.rummyapp.dev");
        }
    }

    public static class VilniusApp extends RenamedApp {
        public VilniusApp() {
            super("com.renbelor.vilnius");
        }
    }

    public static class SampleApp extends RenamedApp {
        public SampleApp() {
            super("com.example.sample.lite.dev");
        }
    }
}
