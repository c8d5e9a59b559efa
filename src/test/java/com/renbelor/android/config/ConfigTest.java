/*
 * Tests how the app gets its remote config. RenbeLorConfig.init checks for a configurator package
 * signed with the same certificate as this app, and if there is one starts ConfigActivity as a
 * relay. The answer helper runs that relay, checks it asks the configurator's
 * ActiveConfigQueryActivity for a result, and feeds back a result intent built from a Bundle. The
 * outcome reaches either the application, read back here through RenbeLorConfig's static getters,
 * or mCallback, which stores it in mReceived and counts calls in mCalls. Each init must be
 * followed by exactly one answer, because answer takes the next started activity from the
 * application's queue.
 */
package com.renbelor.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.renbelor.android.StockholmApplication;
import com.renbelor.android.TestCerts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Remote config: the relay activity asks the configurator app and hands its answer on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Package the relay must query; installConfigurator installs it, and answer checks the query
     * intent targets it.
     */
    private static final String CONFIGURATOR = "com.renbelor.configurator";

    private Application mApp;
    /**
     * One-element array so the lambda can write to it; holds the last config delivered, null when
     * the relay produced none.
     */
    private final ConfigData[] mReceived = new ConfigData[1];
    /**
     * Counts callback calls; the tests expect exactly one per init, whether the answer comes at
     * once or through the relay.
     */
    private int mCalls;
    private final ConfigCallback mCallback = configuration -> {
        mReceived[0] = configuration;
        mCalls++;
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Signing the app with ONE is what a configurator's signature is compared against: ONE
        // matches, TWO does not.
        TestCerts.sign(shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()), TestCerts.ONE);
    }

    @Test
    public void configuratorAnswerBecomesTheCurrentConfig() {
        installConfigurator(TestCerts.ONE);
        // Here the application is the callback, so the answer is checked through RenbeLorConfig's
        // getters rather than mReceived.
        RenbeLorConfig.init(mApp, (StockholmApplication) mApp);

        ConfigActivity activity = answer(fullConfig(), Activity.RESULT_OK);

        assertTrue(activity.isFinishing());
        assertEquals("Staging", RenbeLorConfig.getConfigName());
        assertEquals("api.staging.test", RenbeLorConfig.getApiServerName());
        assertEquals(8443, RenbeLorConfig.getApiPort());
        assertEquals("/v2/", RenbeLorConfig.getApiPrefix());
        assertEquals("sfs.staging.test", RenbeLorConfig.getSfsServer());
        assertEquals(9934, RenbeLorConfig.getSfsPort());
        // The URI getters return the api-uri and sfs-uri extras exactly as sent.
        assertEquals("https://api.staging.test:8443/v2/", RenbeLorConfig.getApiUri());
        assertEquals("sfs.staging.test:9934", RenbeLorConfig.getSfsServerAndPort());
        assertFalse(RenbeLorConfig.isSslEnabled());
    }

    @Test
    public void aMissingOrEmptyRequiredKeyGivesNull() {
        installConfigurator(TestCerts.ONE);
        // Every key fullConfig sets except ssl-enabled, which the end of this test shows is
        // optional.
        String[] required = {"config-name", "api-server", "api-port", "api-prefix", "sfs-server",
                "sfs-port", "api-uri", "sfs-uri"};
        // Each key is tried twice: removed, and present but empty; either must make the whole
        // answer null.
        for (String key : required) {
            Bundle missing = fullConfig();
            missing.remove(key);
            assertNull(key, requestAndAnswer(missing));
            Bundle empty = fullConfig();
            // Ports are stored as ints, so 0 stands for empty there and "" for the string keys.
            if (key.endsWith("port")) {
                empty.putInt(key, 0);
            } else {
                empty.putString(key, "");
            }
            assertNull(key, requestAndAnswer(empty));
        }
        // Without ssl-enabled the config is still accepted, and its name still comes through.
        Bundle noSsl = fullConfig();
        noSsl.remove("ssl-enabled");
        assertEquals("Staging", requestAndAnswer(noSsl).getConfigName());
    }

    @Test
    public void noDataOrNoExtrasGiveNullAndTheRelayFinishes() {
        installConfigurator(TestCerts.ONE);
        RenbeLorConfig.init(mApp, mCallback);
        // A cancelled result with a null data intent still calls back once with null and finishes
        // the relay.
        ConfigActivity noData = answer(null, Activity.RESULT_CANCELED);
        assertEquals(1, mCalls);
        assertNull(mReceived[0]);
        assertTrue(noData.isFinishing());

        RenbeLorConfig.init(mApp, mCallback);
        // Built by hand instead of through answer, because answer always wraps non-null extras in
        // an intent and this case needs an intent with no extras.
        ConfigActivity noExtras = Robolectric.buildActivity(ConfigActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult query = shadowOf(noExtras).getNextStartedActivityForResult();
        shadowOf(noExtras).receiveResult(query.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, mCalls);
        assertNull(mReceived[0]);
        assertTrue(noExtras.isFinishing());
    }

    @Test
    public void noConfiguratorOrOneSignedDifferentlyGivesNullAtOnce() {
        // No configurator installed: the callback runs during init, before it returns.
        RenbeLorConfig.init(mApp, mCallback);
        assertEquals(1, mCalls);
        assertNull(mReceived[0]);

        installConfigurator(TestCerts.TWO);
        RenbeLorConfig.init(mApp, mCallback);
        assertEquals(2, mCalls);
        assertNull(mReceived[0]);
        // Neither init started a relay; a relay from the first call would still be queued here.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /**
     * Re-inits for each attempt; mReceived is cleared after init so only the relay's answer is
     * returned.
     */
    private ConfigData requestAndAnswer(Bundle extras) {
        RenbeLorConfig.init(mApp, mCallback);
        mReceived[0] = null;
        ConfigActivity activity = answer(extras, Activity.RESULT_OK);
        assertTrue(activity.isFinishing());
        return mReceived[0];
    }

    /**
     * Runs the relay activity the app started; the configurator answers with these extras.
     */
    private ConfigActivity answer(Bundle extras, int resultCode) {
        // Takes the relay intent that init queued; this consumes it, so the next init must queue a
        // new one.
        Intent relay = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), relay.getComponent().getClassName());
        // setup runs the activity through create, start and resume, during which it starts the
        // configurator query for a result.
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class, relay).setup().get();
        ShadowActivity.IntentForResult query = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CONFIGURATOR, query.intent.getComponent().getPackageName());
        assertEquals(CONFIGURATOR + ".ActiveConfigQueryActivity", query.intent.getComponent().getClassName());
        // Null extras give a null data intent, not an empty one.
        shadowOf(activity).receiveResult(query.intent, resultCode, extras == null ? null : new Intent().putExtras(extras));
        return activity;
    }

    private void installConfigurator(String cert) {
        shadowOf(mApp.getPackageManager()).installPackage(TestCerts.sign(TestCerts.packageInfo(CONFIGURATOR), cert));
    }

    /**
     * A fresh Bundle with all nine keys each call, so a test can remove or blank a key without
     * affecting the next.
     */
    private static Bundle fullConfig() {
        Bundle extras = new Bundle();
        extras.putString("config-name", "Staging");
        extras.putString("api-server", "api.staging.test");
        extras.putInt("api-port", 8443);
        extras.putString("api-prefix", "/v2/");
        extras.putString("sfs-server", "sfs.staging.test");
        extras.putInt("sfs-port", 9934);
        extras.putString("api-uri", "https://api.staging.test:8443/v2/");
        extras.putString("sfs-uri", "sfs.staging.test:9934");
        extras.putBoolean("ssl-enabled", false);
        return extras;
    }
}
