/*
 * Carries one environment configuration between the configurator query and the rest of the app. It
 * holds the API server name, port, path prefix and full URI, a second server called SFS with its
 * own port and combined host:port text, and an SSL flag. Each value is stored separately, so
 * changing a server name or port does not update the matching URI or host:port string, and callers
 * must keep them consistent.
 */
package com.renbelor.android.config;

/**
 * Mutable value holder. Its members are protected, so only this package can create or change one.
 * Other code reads the values through the RenbeLorConfig getters.
 */
public class ConfigData {

    private String mConfigName;
    private String mApiServerName;
    /**
     * Stays 0 when never set; ConfigActivity only stores a port greater than zero.
     */
    private int mApiPort;
    private String mApiPrefix;
    private String mSfsServer;
    private int mSfsPort;
    private String mApiUri;
    private String mSfsServerAndPort;
    private boolean mIsSslEnabled;

    /**
     * A new instance holds null strings, zero ports and SSL off until the setters fill it.
     */
    protected ConfigData() {
    }

    protected String getConfigName() {
        return mConfigName;
    }

    protected void setConfigName(final String configName) {
        this.mConfigName = configName;
    }

    protected String getApiServerName() {
        return mApiServerName;
    }

    protected void setApiServerName(final String apiServerName) {
        this.mApiServerName = apiServerName;
    }

    protected int getApiPort() {
        return mApiPort;
    }

    protected void setApiPort(final int apiPort) {
        this.mApiPort = apiPort;
    }

    protected String getApiPrefix() {
        return mApiPrefix;
    }

    protected void setApiPrefix(final String apiPrefix) {
        this.mApiPrefix = apiPrefix;
    }

    protected String getSfsServer() {
        return mSfsServer;
    }

    protected void setSfsServer(final String sfsServer) {
        this.mSfsServer = sfsServer;
    }

    protected int getSfsPort() {
        return mSfsPort;
    }

    protected void setSfsPort(final int sfsPort) {
        this.mSfsPort = sfsPort;
    }

    protected String getApiUri() {
        return mApiUri;
    }

    protected void setApiUri(final String apiUri) {
        this.mApiUri = apiUri;
    }

    protected String getSfsServerAndPort() {
        return mSfsServerAndPort;
    }

    protected void setSfsServerAndPort(final String sfsServerAndPort) {
        this.mSfsServerAndPort = sfsServerAndPort;
    }

    protected boolean isSslEnabled() {
        return mIsSslEnabled;
    }

    /**
     * enableSsl, disableSsl and setSslEnabled all write the same flag; the last call wins.
     */
    protected void enableSsl() {
        mIsSslEnabled = true;
    }

    protected void disableSsl() {
        mIsSslEnabled = false;
    }

    protected void setSslEnabled(final boolean sslEnabled) {
        mIsSslEnabled = sslEnabled;
    }

    /**
     * Includes every field and is what ConfigActivity logs after parsing a configuration.
     */
    @Override
    public String toString() {
        return "ConfigData{" +
            "mConfigName='" + mConfigName + '\'' +
            ", mApiServerName='" + mApiServerName + '\'' +
            ", mApiPort=" + mApiPort +
            ", mApiPrefix='" + mApiPrefix + '\'' +
            ", mSfsServer='" + mSfsServer + '\'' +
            ", mSfsPort=" + mSfsPort +
            ", mApiUri='" + mApiUri + '\'' +
            ", mSfsServerAndPort='" + mSfsServerAndPort + '\'' +
            ", mIsSslEnabled=" + mIsSslEnabled +
            '}';
    }
}
