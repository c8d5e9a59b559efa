/*
 * Fetches the active environment configuration from a separate configurator app and hands it to
 * one caller-supplied callback. A caller goes through launch. It stores the callback in a static
 * field, checks that the configurator package is installed and signed with this app's certificate,
 * and starts this activity. The activity then starts the configurator's query activity for a
 * result, turns the returned extras into a ConfigData and delivers it. Each failure path
 * (configurator missing, activity not found, no intent, no extras, incomplete extras) delivers
 * null instead, and the callback is cleared once it has been answered.
 */
package com.renbelor.android.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renbelor.android.device.DeviceInfo;

public class ConfigActivity extends Activity {

    /**
     * Log tag computed once by getTag when the class loads.
     */
    private static final String TAG = getTag();

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results under
     * any other code are ignored.
     */
    private static final int REQUEST_CODE_FETCH_ACTIVE_CONFIG = 1;
    private static final String CONFIGURATOR_PACKAGE_NAME = "com.renbelor.configurator";
    private static final String CONFIGURATOR_QUERY_ACTIVITY =
            CONFIGURATOR_PACKAGE_NAME + ".ActiveConfigQueryActivity";


    /**
     * Shared between the static launch path and the activity instance, and it holds at most one
     * pending request. A second launch before the first is answered replaces the callback, and the
     * earlier caller never hears back.
     */
    private static ConfigCallback sCallback;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a pending callback there is nobody to answer. This happens when static fields
        // were reset, for instance after a process restart, so the activity closes at once.
        if (sCallback == null) {
            finish();
            return;
        }

        queryConfigurator();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logd("Retrieved Result: " + CONFIGURATOR_QUERY_ACTIVITY);
        // No callback was registered, or it was already answered, so there is nobody to deliver
        // the result to.
        if (sCallback == null) {
            return;
        }

        switch (requestCode) {
            // The result code is not checked; only whether the configurator returned an intent
            // with extras decides between a parsed config and null.
            case REQUEST_CODE_FETCH_ACTIVE_CONFIG:
                // Extract ConfigData and return to the Client.
                if (data == null) {
                    // No configuration received from Configurator - probably unexpected.
                    sendBackConfiguration(null);
                    finish();
                    break;
                }

                logd("Extracting Configuration information.");
                final Bundle extras = data.getExtras();
                if (extras == null) {
                    // Bad. No bundle received from Configurator - probably very unexpected.
                    sendBackConfiguration(null);
                    finish();
                    break;
                }

                // May be null when any required value is missing; that null is delivered just like
                // the other failure cases.
                final ConfigData config = retrieveConfigFromBundle(extras);
                logd("Applicable Configuration: " + config);

                sendBackConfiguration(config);
                finish();
                break;

            default:
                // Do nothing, for now.
                break;
        }
    }

    /**
     * Returns a ConfigData only if every required extra is present. The flag turns false at the
     * first missing or invalid value and stays false, so the later setters are skipped and null is
     * returned. Missing ints read as 0 and fail the positive-port checks, while ssl-enabled is not
     * checked and reads false when absent. Example: all strings set but api-port absent gives
     * apiPort 0, the flag goes false, and the method returns null.
     */
    private ConfigData retrieveConfigFromBundle(final Bundle data) {
        final ConfigData localConfig = new ConfigData();

        // Configuration Name.
        boolean configRetrieved = false;

        final String configName = data.getString("config-name");
        if (!TextUtils.isEmpty(configName)) {
            localConfig.setConfigName(configName);
            configRetrieved = true;
        }

        // API server Name.
        final String apiServerName = data.getString("api-server");
        if (configRetrieved && !TextUtils.isEmpty(apiServerName)) {
            localConfig.setApiServerName(apiServerName);
        } else {
            configRetrieved = false;
        }

        // API server Port.
        final int apiPort = data.getInt("api-port");
        if (configRetrieved && apiPort > 0) {
            localConfig.setApiPort(apiPort);
        } else {
            configRetrieved = false;
        }

        // API server Prefix.
        final String apiPrefix = data.getString("api-prefix");
        if (configRetrieved && !TextUtils.isEmpty(apiPrefix)) {
            localConfig.setApiPrefix(apiPrefix);
        } else {
            configRetrieved = false;
        }

        // SFS server Name.
        final String sfsServer = data.getString("sfs-server");
        if (configRetrieved && !TextUtils.isEmpty(sfsServer)) {
            localConfig.setSfsServer(sfsServer);
        } else {
            configRetrieved = false;
        }

        // SFS server Port.
        final int sfsPort = data.getInt("sfs-port");
        if (configRetrieved && sfsPort > 0) {
            localConfig.setSfsPort(sfsPort);
        } else {
            configRetrieved = false;
        }

        // Construct API Address
        final String apiUri = data.getString("api-uri");
        if (configRetrieved && !TextUtils.isEmpty(apiUri)) {
            localConfig.setApiUri(apiUri);
        } else {
            configRetrieved = false;
        }

        // SFS server and port combination
        final String sfsServerAndPort = data.getString("sfs-uri");
        if (configRetrieved && !TextUtils.isEmpty(sfsServerAndPort)) {
            localConfig.setSfsServerAndPort(sfsServerAndPort);
        } else {
            configRetrieved = false;
        }

        // SSL Enabled
        final boolean sslEnabled = data.getBoolean("ssl-enabled");
        if (configRetrieved) {
            localConfig.setSslEnabled(sslEnabled);
        }

        return configRetrieved ? localConfig : null;
    }

    /**
     * Addresses the query activity by explicit package and class name, so intent resolution is
     * skipped and only that component is started; the reply arrives in onActivityResult under
     * REQUEST_CODE_FETCH_ACTIVE_CONFIG.
     */
    private void queryConfigurator() {
        final Intent tokenIntent = new Intent(Intent.ACTION_MAIN);
        tokenIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        tokenIntent.setComponent(
                new ComponentName(CONFIGURATOR_PACKAGE_NAME, CONFIGURATOR_QUERY_ACTIVITY));
        tokenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            logd("Starting activity: " + CONFIGURATOR_QUERY_ACTIVITY);
            startActivityForResult(tokenIntent, REQUEST_CODE_FETCH_ACTIVE_CONFIG);
        } catch (final ActivityNotFoundException ex) {
            logd("Activity: " + CONFIGURATOR_QUERY_ACTIVITY +
                    " Issue: " + ex.getLocalizedMessage());

            // Stack traces are printed only when DeviceInfo reports a non-production build.
            if (!DeviceInfo.getInstance().isProdBuild()) {
                ex.printStackTrace();
            }

            // No result will arrive for this request, so answer with null and close.
            sendBackConfiguration(null);
            finish();
        }
    }

    private static void sendBackConfiguration(final ConfigData data) {
        // Each request is answered once; dropping the callback releases the caller.
        final ConfigCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onConfigurationRetrieved(data);
        }
    }

    // -------------
    // Helper Stuff.
    // -------------

    protected static void launch(final Context context, final ConfigCallback callback) {
        // Stored before the availability check because the not-installed branch answers through
        // sendBackConfiguration, which reads this field. In that branch the callback runs
        // synchronously on the caller's thread before launch returns.
        sCallback = callback;

        if (isConfiguratorAvailable(context)) {
            logd("Querying Configurator.");
            final Intent intent = new Intent(context, ConfigActivity.class);
            // Needed because the given context need not be an Activity, and starting an activity
            // from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            logd("Did not detect Configurator.");
            sendBackConfiguration(null);
        }
    }

    private static boolean isConfiguratorAvailable(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            // Both must hold: the package is installed and it shares this app's signing
            // certificate. When the package is missing, getPackageInfo throws rather than
            // returning null, and the catch below turns that into false.
            return (packageManager.getPackageInfo(CONFIGURATOR_PACKAGE_NAME, 0) != null)
                    && packageManager.checkSignatures(context.getPackageName(),
                            CONFIGURATOR_PACKAGE_NAME) == PackageManager.SIGNATURE_MATCH;
        } catch (final Exception ex) {
            logd("Configurator not found. Probably not installed. " +
                    ex.getLocalizedMessage());
            if (!DeviceInfo.getInstance().isProdBuild()) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    // ------------
    // Misc Stuffs.
    // ------------

    private static String getTag() {
        // Log tags are limited to 23 characters, so longer tags are trimmed.
        final String tag = "STO/" + ConfigActivity.class.getSimpleName();
        // "STO/ConfigActivity" is 18 characters, so it is returned as is.
        if (tag.length() <= 23) {
            return tag;
        }

        // Mark the trimmed tag with a '+'.
        return tag.substring(0, 22) + "+";
    }

    private static void logi(final String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs only the current time in milliseconds, usable as a timing marker.
     */
    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd() {
    }

    /**
     * Debug messages are dropped here, so each logd call in this class writes nothing to the log.
     */
    private static void logd(final String msg) {
    }

}
