/*
 * Wires up the app's services when the process starts and reacts to two asynchronous results.
 * onCreate initialises device info, log saving, config, credentials, activity tracking and
 * notification channels. It then sets up the notification and event dispatchers and registers
 * receivers and trackers with them, timing the whole sequence and sending an Application Launch
 * event. As DeviceIdCallback it sends a Device Info event once a device id arrives. As
 * ConfigCallback it stores any new config and flushes the internal tracker it created in its
 * constructor.
 */
package com.renbelor.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renbelor.android.config.RenbeLorConfig;
import com.renbelor.android.config.ConfigCallback;
import com.renbelor.android.config.ConfigData;
import com.renbelor.android.credential.CredentialManager;
import com.renbelor.android.device.AttributionInfo;
import com.renbelor.android.device.DeviceIdCallback;
import com.renbelor.android.device.DeviceInfo;
import com.renbelor.android.device.LocalApplications;
import com.renbelor.android.notification.NotificationDispatcher;
import com.renbelor.android.notification.channels.RenbeLorChannelManager;
import com.renbelor.android.notification.firebase.FirebaseReceiver;
import com.renbelor.android.notification.providers.appsflyer.AppsFlyerReceiver;
import com.renbelor.android.notification.providers.webengage.WebEngageReceiver;
import com.renbelor.android.tracker.EventDispatcher;
import com.renbelor.android.tracker.TrackableEvent;
import com.renbelor.android.tracker.appsflyer.AppsFlyerTracker;
import com.renbelor.android.tracker.firebase.FirebaseTracker;
import com.renbelor.android.tracker.internal.InternalTracker;
import com.renbelor.android.tracker.webengage.WebEngageTracker;
import com.renbelor.android.util.ActivityTracker;
import com.renbelor.android.util.LogSaver;

public class StockholmApplication extends Application implements DeviceIdCallback, ConfigCallback {

	private static final String TAG = getTag();

	/**
	 * Made in the constructor, so the same instance is registered with EventDispatcher in onCreate
	 * and flushed in onConfigurationRetrieved.
	 */
	private InternalTracker mInternalTracker;

	public StockholmApplication() {
		super();
		mInternalTracker = new InternalTracker();
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		// Start of the startup measurement; the span covers every init and registration up to
		// startupTimeEnd, including DeviceInfo.init and LogSaver.
		long startupTimeStart = System.currentTimeMillis();
		// Runs first because the log line below and the launch event read
		// DeviceInfo.getInstance(). This application is passed as the device-id callback.
		DeviceInfo.init(context, this);
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		logi("Stockholm v" + deviceInfo.getLibVersion() + "-" + deviceInfo.getLibBuildType() + " Initializing"
			+ " [Package: " + getPackageName() + " v" + deviceInfo.getAppVersion() + "]");	
		LogSaver.startSavingLogs(context);
		LocalApplications.init(context);
		// This application is passed as the config callback, so onConfigurationRetrieved receives
		// whatever configuration is retrieved.
		RenbeLorConfig.init(context, this);
		CredentialManager.init(context);
		ActivityTracker.init(this);
		RenbeLorChannelManager.initChannels(context);
		NotificationDispatcher.init(context);
		NotificationDispatcher.getInstance().registerReceiver(new WebEngageReceiver(this));
		NotificationDispatcher.getInstance().registerReceiver(new AppsFlyerReceiver(context));
		NotificationDispatcher.getInstance().registerReceiver(new FirebaseReceiver());
		EventDispatcher.init(context);
		EventDispatcher.getInstance().registerTracker(new WebEngageTracker(this));
		EventDispatcher.getInstance().registerTracker(new AppsFlyerTracker(this));
		EventDispatcher.getInstance().registerTracker(new FirebaseTracker(context));
		EventDispatcher.getInstance().registerTracker(mInternalTracker);
		long startupTimeEnd = System.currentTimeMillis();
		// Example: a 750 ms startup is sent with timetaken 750 and bucket 04-between 500ms-1s.
		dispatchApplicationLaunch(startupTimeEnd - startupTimeStart);
	}

	@Override
	public void onDeviceIdRetrieved(String deviceId) {
		if (BuildConfig.DEBUG ) logd();
		// The callback was handed over in DeviceInfo.init, earlier in onCreate than
		// EventDispatcher.init, so the dispatcher is initialised here as well before getInstance
		// is used.
		EventDispatcher.init(getApplicationContext());
		AttributionInfo.getInstance().setDeviceId(getApplicationContext(), deviceId);
		EventDispatcher.getInstance().dispatchEvent("Device Info", DeviceInfo.getInstance().asMap());
		logd(DeviceInfo.getInstance().toString());
	}

	@Override
	public void onConfigurationRetrieved(ConfigData configuration) {
		// A null result keeps the current config and only logs it. In either case the internal
		// tracker is flushed afterwards.
		if (configuration != null) {
			logd("Retrieved new configuration: " + configuration.toString());
			RenbeLorConfig.setCurrentConfig(configuration);
		} else {
			logd("Retrieved Configuration is null. Using current default: " +
					RenbeLorConfig.getCurrentConfig().toString());
		}
		mInternalTracker.flush();
	}

	/**
	 * Builds one Application Launch event with device fields plus the raw duration in milliseconds
	 * and its bucket label, and hands it to EventDispatcher.
	 */
	private void dispatchApplicationLaunch(long timeTaken) {
		String bucket = getTimeBucket(timeTaken);
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		EventDispatcher.getInstance().dispatchEvent(new TrackableEvent("Application Launch")
				.addParam("os", deviceInfo.getPlatform())
				.addParam("manufacturer", deviceInfo.getManufacturer())
				.addParam("brand", deviceInfo.getBrand())
				.addParam("model", deviceInfo.getModel())
				.addParam("cpu", deviceInfo.getCpuArch())
				.addParam("release", deviceInfo.getReleaseName())
				.addParam("devicetype", deviceInfo.getDeviceType())
				.addParam("density", deviceInfo.getScreenDensityBucket())
				.addParam("platform", deviceInfo.getAppFullName())
				.addParam("timetaken", timeTaken)
				.addParam("bucket", bucket));
				logd("Startup took: " + timeTaken + " [bucket: " + bucket + "]");
	}

	/**
	 * Caps the tag at 23 characters: "STO/StockholmApplication" is 24, so it becomes the first 22
	 * characters plus "+", giving "STO/StockholmApplicati+".
	 */
	private static String getTag() {
		String tag = BuildConfig.LOGTAG_PREFIX + StockholmApplication.class.getSimpleName();
		if (tag.length() > 23) {
			return tag.substring(0, 22) + "+";
		} else {
			return tag;
		}
	}

	/**
	 * logi always writes at info level. logd and the debug checks elsewhere in this class write
	 * only when BuildConfig.DEBUG is true, and it is false in this build.
	 */
	private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

	private static void logd(String msg) {
		if (BuildConfig.DEBUG)
            Log.d(TAG, msg);
	}

	private static void logd() {
		if (BuildConfig.DEBUG)
            Log.d(TAG, "TS:" + System.currentTimeMillis());
	}

	/**
	 * Upper bounds are inclusive: 100 gives 02, 101 gives 03, 5000 gives 06, and anything larger
	 * gives 07. Zero or a negative value falls into 02. The two-digit prefixes make the labels
	 * sort in range order as plain strings.
	 */
	private String getTimeBucket(long timeTaken) {
		String bucket;
		if (timeTaken <= 100) {
			bucket = "02-below 100ms";
		} else if (timeTaken > 100 && timeTaken <= 500) {
			bucket = "03-between 100-500ms";
		} else if (timeTaken > 500 && timeTaken <= 1000) {
			bucket = "04-between 500ms-1s";
		} else if (timeTaken > 1000 && timeTaken <= 2000) {
			bucket = "05-between 1-2s";
		} else if (timeTaken > 2000 && timeTaken <= 5000) {
			bucket = "06-between 2-5s";
		} else {
			bucket = "07-above 5s";
		}
		return bucket;
	}
}
