/*
 * Checks the device-info row reported under the SampleApp application class on an hdpi screen.
 */
package com.renbelor.android.device;

import com.renbelor.android.RenamedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Any other package is a "Sample" app; here Lite and Devel, on an hdpi phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RenamedApp.SampleApp.class, qualifiers = "hdpi")
public class SampleLiteDevelTest {

    @Test
    public void snapshot() {
        // No sw600dp qualifier is set, so the device is expected to count as a phone.
        DeviceInfoRows.assertRow("Sample", "Lite", "Devel", "com.renbelor.vilnius.dev", "hdpi", "phone");
    }
}
