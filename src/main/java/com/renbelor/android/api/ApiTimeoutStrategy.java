/*
 * Supplies connect and read timeouts in milliseconds for each request. DEFAULT_TIMEOUT gives 2 s
 * and 10 s, while LONG_TIMEOUT gives 5 s and 60 s and is the Builder's fallback.
 */
package com.renbelor.android.api;

public interface ApiTimeoutStrategy {
    int getConnectTimeout();
    int getReadTimeout();

    ApiTimeoutStrategy DEFAULT_TIMEOUT = new ApiTimeoutStrategy() {
        @Override public int getConnectTimeout() {
            return 2000;
        }
        @Override public int getReadTimeout() {
            return 10000;
        }
    };

    ApiTimeoutStrategy LONG_TIMEOUT = new ApiTimeoutStrategy() {
        @Override public int getConnectTimeout() {
            return 5000;
        }
        @Override public int getReadTimeout() {
            return 60000;
        }
    };
}
