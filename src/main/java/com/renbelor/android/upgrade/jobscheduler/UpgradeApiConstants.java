/*
 * Endpoint name shared by the request builder and the callbacks' sanity checks.
 */
package com.renbelor.android.upgrade.jobscheduler;

public class UpgradeApiConstants {

    public static final String API_ENDPOINT = "app-device-version-upgrade";

}
