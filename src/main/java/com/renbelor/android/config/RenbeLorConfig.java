package com.renbelor.android.config;

import android.content.Context;
import android.util.Log;

/**
 * Static holder for the active configuration. Every getter reads sCurrentConfig at call time, so
 * it reflects the most recent setCurrentConfig.
 */
public class RenbeLorConfig {

    private static final String TAG = getTag();

    /**
     * Starts with the built-in defaults from the static block below. It changes only through
     * setCurrentConfig.
     */
    private static ConfigData sCurrentConfig = new ConfigData();

    static {
        // Initialize with default properties - to retrieve server's
        // active settings, call {@link RenbeLorConfig#init} method.
        sCurrentConfig.setConfigName("Production - Card Table");
        sCurrentConfig.setApiServerName("www.cardtable.example");
        sCurrentConfig.setApiPort(443);
        sCurrentConfig.setApiPrefix("/");
        sCurrentConfig.setSfsServer("sfs.cardtable.example");
        sCurrentConfig.setSfsPort(9933);
        sCurrentConfig.setApiUri("https://www.cardtable.example/");
        sCurrentConfig.setSfsServerAndPort("sfs.cardtable.example:9933");
        sCurrentConfig.enableSsl();
    }

    private RenbeLorConfig() {
        // Prevent instantiation.
    }

    /**
     * Initialize Configuration by retrieving a set of active properties of the Environment
     * from the Configurator.
     *
     * @param callback ConfigCallback implementation, that will receive the data.
     */
    public static void init(final Context context, final ConfigCallback callback) {
        // The result arrives later through the callback. init never stores it, so the getters keep
        // returning the defaults until the caller passes the result to setCurrentConfig.
        ConfigActivity.launch(context, callback);
    }

    public static ConfigData getCurrentConfig() {
        return sCurrentConfig;
    }

    /**
     * Every getter dereferences the stored config, so a null from the callback should not be
     * passed here.
     */
    public static void setCurrentConfig(final ConfigData config) {
        sCurrentConfig = config;
    }

    // --------
    // Getters.
    // --------

    public static String getConfigName() {
        return sCurrentConfig.getConfigName();
    }

    public static String getApiServerName() {
        return sCurrentConfig.getApiServerName();
    }

    public static int getApiPort() {
        return sCurrentConfig.getApiPort();
    }

    public static String getApiPrefix() {
        return sCurrentConfig.getApiPrefix();
    }

    public static String getSfsServer() {
        return sCurrentConfig.getSfsServer();
    }

    public static int getSfsPort() {
        return sCurrentConfig.getSfsPort();
    }

    public static String getApiUri() {
        return sCurrentConfig.getApiUri();
    }

    public static String getSfsServerAndPort() {
        return sCurrentConfig.getSfsServerAndPort();
    }

    public static boolean isSslEnabled() {
        return sCurrentConfig.isSslEnabled();
    }

    // ------------
    // Misc Stuffs.
    // ------------

    private static String getTag() {
        // Log tags are limited to 23 characters, so longer tags are trimmed.
        final String tag = "STO/" + RenbeLorConfig.class.getSimpleName();
        // "STO/RenbeLorConfig" is 18 characters, so it is kept as is.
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

    /**
     * Both logd overloads discard their input, so debug messages are never emitted.
     */
    private static void logd() {
    }

    private static void logd(final String msg) {
    }

}
