/*
 * Callback through which a retrieved device identifier is delivered.
 */
package com.renbelor.android.device;

public interface DeviceIdCallback {
    void onDeviceIdRetrieved(String deviceId);
}
