/*
 * Extends the Unity player activity with diagnostics only. On resume in a non-production build it
 * shows, once per activity instance, a toast with the app name, versions and API server name. On
 * each configuration change it logs which configuration fields changed. It keeps the last
 * configuration it saw, so each onConfigurationChanged call compares against the previous one and
 * then replaces it.
 */
package com.belrolio.rummyapp;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.renbelor.android.config.RenbeLorConfig;
import com.renbelor.android.device.DeviceInfo;

public class RenbeLorActivity extends UnityPlayerActivity {

	private static final String TAG = getTag();

	/**
	 * Set after the first toast, so later resumes of the same activity instance skip it; a new
	 * instance starts with false again.
	 */
	private boolean mToastShown = false;
	private Configuration mConfiguration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Baseline that onConfigurationChanged diffs against: a copy, as the live one is updated in
		// place before onConfigurationChanged runs.
		mConfiguration = new Configuration(getResources().getConfiguration());
		logd("Activity Created.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		if (!deviceInfo.isProdBuild() && !mToastShown) {
			String serverName = RenbeLorConfig.getApiServerName();
			// A long toast pinned to the bottom and stretched across the screen width, naming the
			// app and library versions and the server the app connects to.
			Toast toast = Toast.makeText(this,
					deviceInfo.getAppName() + " v" + deviceInfo.getAppVersion()
							+ " [Stockholm v" + deviceInfo.getLibVersion()
							+ "] Connecting to: " + serverName,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			toast.show();
			mToastShown = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// diff returns a bitmask of ActivityInfo.CONFIG_* flags for the fields that differ from
		// the stored baseline; each check below tests one bit, counts it and appends its name
		// followed by a pipe.
		int changeSet = mConfiguration.diff(newConfig);
		StringBuilder changeBuilder = new StringBuilder("|");
		int changedSize = 0;
		if ((changeSet & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_FONT_SCALE|");
		}
		if ((changeSet & ActivityInfo.CONFIG_MCC) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_MCC|");
		}
		if ((changeSet & ActivityInfo.CONFIG_MNC) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_MNC|");
		}
		if ((changeSet & ActivityInfo.CONFIG_LOCALE) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_LOCALE|");
		}
		if ((changeSet & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_TOUCHSCREEN|");
		}
		if ((changeSet & ActivityInfo.CONFIG_KEYBOARD) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_KEYBOARD|");
		}
		if ((changeSet & ActivityInfo.CONFIG_NAVIGATION) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_NAVIGATION|");
		}
		if ((changeSet & ActivityInfo.CONFIG_ORIENTATION) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_ORIENTATION|");
		}
		if ((changeSet & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_SCREEN_LAYOUT|");
		}
		if ((changeSet & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_SCREEN_SIZE|");
		}
		if ((changeSet & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_SMALLEST_SCREEN_SIZE|");
		}
		if ((changeSet & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) {
			changedSize++;
			changeBuilder.append("CONFIG_LAYOUT_DIRECTION|");
		}

		// Example: if only the locale and orientation bits are set, changedSize is 2 and the
		// changeset reads |CONFIG_LOCALE|CONFIG_ORIENTATION|, in the order of the checks above.
		// With BuildConfig.DEBUG false in this build, logd drops both messages.
		if (changedSize != 0) {
			logd("Detected Configuration Change. Changeset: "
                    + changeBuilder.toString());
		} else {
			logd("Detected Configuration Change. Nothing changed though.");
		}
		// Becomes the baseline for the next call's diff.
		mConfiguration = newConfig;
	}

	private static String getTag() {
		String tag = BuildConfig.LOGTAG_PREFIX
                + RenbeLorActivity.class.getSimpleName();
		// Keeps tags at 23 characters at most, the limit older Android releases enforce.
		// "AFR/RenbeLorActivity" is 20, so it is used unchanged.
		if (tag.length() > 23) {
			return tag.substring(0, 22) + "+";
		} else {
			return tag;
		}
	}

	/**
	 * logi always writes at info level, while logd writes only when BuildConfig.DEBUG is true. The
	 * no-argument forms log a "TS:" timestamp in milliseconds.
	 */
	private static void logi(String msg) {
        Log.i(TAG, msg);
    }

	private static void logd(String msg) {
		if (BuildConfig.DEBUG)
            Log.d(TAG, msg);
	}

	private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

	private static void logd() {
		if (BuildConfig.DEBUG)
            Log.d(TAG, "TS:" + System.currentTimeMillis());
	}

}
