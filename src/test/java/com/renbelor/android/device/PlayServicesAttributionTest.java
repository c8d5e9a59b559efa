/*
 * Tests startup with Play services present. PlayServicesApp installs a Play services package and
 * starts the loopback API before the app's own startup, so every request the app makes lands in
 * sServer. The single test follows one order. The device info goes out with the advertising id.
 * The attribution defaults to Organic until an install referrer arrives. The game's activity then
 * triggers a launch-data GET that the server fails with 500. A new token resends it, and after
 * that success a further token sends nothing.
 */
package com.renbelor.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.belrolio.rummyapp.RenbeLorActivity;
import com.renbelor.android.StockholmApplication;
import com.renbelor.android.TestCerts;
import com.renbelor.android.TestLogs;
import com.renbelor.android.TestWait;
import com.renbelor.android.config.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * With Play services on the device: the advertising id, then attribution once the token is known.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayServicesAttributionTest.PlayServicesApp.class)
public class PlayServicesAttributionTest {

    /**
     * Before the app starts, the host has Play services installed and the API on loopback.
     */
    public static class PlayServicesApp extends StockholmApplication {
        /**
         * Static so the test can reach the server the app created before the test method ran.
         */
        static LoopbackServer sServer;

        @Override
        public void onCreate() {
            PackageInfo gms = TestCerts.packageInfo("com.google.android.gms");
            // Only the part before the space, "12.5.21", is reported as the Play services version.
            gms.versionName = "12.5.21 (100400-000)";
            // Signed unlike this app, so not a sibling.
            shadowOf(getPackageManager()).installPackage(TestCerts.sign(gms, TestCerts.TWO));
            // Also before super.onCreate, so the startup requests reach this server.
            sServer = new LoopbackServer().useAsApi();
            super.onCreate();
        }
    }

    /**
     * Logged error expected once the server has answered the launch-data request with 500.
     */
    private static final String ERROR_500 = "logException: java.io.IOException: Server returned HTTP response code: 500";

    @Test
    public void advertisingIdThenLaunchDataSentOnceAndAgainAfterAFailure() throws Exception {
        StockholmApplication app = (StockholmApplication) RuntimeEnvironment.getApplication();
        LoopbackServer server = PlayServicesApp.sServer;
        try {
            // The first request after startup is the device-info post.
            LoopbackServer.Request deviceInfo = server.take();
            // The advertising id is whatever the last AdvertisingIdClient log line shows after its
            // prefix.
            String adId = lastLog("AdvertisingIdClient").substring("getAdvertisingIdInfo: ".length());
            assertEquals("/record-event", deviceInfo.path);
            assertTrue(deviceInfo.body.contains("\"deviceid\":\"" + adId + "\""));
            assertEquals("12.5.21", DeviceInfo.getInstance().getPlayServicesVersion());

            // Before any referrer, every utm field reads "Organic".
            assertEquals("utm_source=Organic&utm_medium=Organic&utm_campaign=Organic&utm_content=Organic"
                    + "&utm_term=Organic&utm_keyword=Organic", AttributionInfo.getInstance().getAsQueryParamString(app));
            String referrer = "utm_source=ads&utm_medium=cpc&gclid=zz";
            // Sent to this app's own package; idling delivers it.
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app.getPackageName()).putExtra("referrer", referrer));
            shadowOf(Looper.getMainLooper()).idle();
            // The referrer is returned exactly as received, gclid included.
            assertEquals(referrer, AttributionInfo.getInstance().getAsQueryParamString(app));

            // The token arrives with the game's activity; the server fails the first send.
            server.status = 500;
            // Starting the game's activity triggers the launch-data send.
            Robolectric.buildActivity(RenbeLorActivity.class).setup();
            LoopbackServer.Request launch = server.take();
            assertEquals("GET", launch.method);
            assertEquals("/android-launch-data", launch.path);
            // The utm fields come from the referrer, device_id is the advertising id, and
            // firebase_token is still empty.
            for (String param : new String[]{"utm_source=ads", "utm_medium=cpc", "device_id=" + adId,
                    "app_name=RenbeLor-Android-Lite-Prod", "app_version=2.1.94", "is_install=0", "firebase_token="}) {
                assertTrue(param, launch.query.contains(param));
            }
            // gclid is dropped from the launch query though it stays in the stored referrer.
            assertFalse(launch.query.contains("gclid"));
            assertTrue(TestLogs.has("WebEngage", "track: First Launch {"));

            // Waits until the 500 has been logged, so the failure is handled before the status
            // goes back to 200.
            assertTrue(TestWait.until(() -> TestLogs.has("Crashlytics", ERROR_500)));
            server.status = 200;
            AttributionInfo.getInstance().setToken(app, "token-2");
            // After the failure, a new token resends the launch data with that token.
            assertTrue(server.take().query.contains("firebase_token=token-2"));

            Thread.sleep(1000);
            AttributionInfo.getInstance().setToken(app, "token-3");
            Thread.sleep(500);
            // After a successful send, token-3 produced no request within the 500 ms waited.
            assertNull(server.poll());
        } finally {
            // The server was started by the app, so the test must close it.
            server.close();
        }
    }

    private static String lastLog(String tag) {
        // Message of the most recent log entry for the tag; fails if the tag has none.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }
}
