package com.renbelor.android.config;

/**
 * Can run synchronously inside init when the configurator is absent.
 */
public interface ConfigCallback {

    /**
     * Method called when {@link RenbeLorConfig#init} finishes retrieving the active
     * configuration.
     *
     * @param data Configuration data, or <code>null</code>
     * if no active configuration was found.
     *
     */
    void onConfigurationRetrieved(final ConfigData data);

}
