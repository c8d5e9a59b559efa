/*
 * Collects a one-time snapshot of device, OS, display, carrier and app facts into a single
 * process-wide instance and exposes it through getters, toString and asMap. Facts that need no
 * Context are read in the private constructor when the class loads. Facts that need a Context are
 * read by the first init call, and getInstance throws until that call has run. During that call
 * the app type, build type, name and partner package are derived from the package name. A
 * device-ID lookup is then posted to an application handler, and its result arrives through the
 * optional callback. Only the foreground flag changes after init.
 */
package com.renbelor.android.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.renbelor.android.BuildConfig;
import com.renbelor.android.R;
import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;
import com.renbelor.android.permission.AndroidPermission;
import com.renbelor.android.permission.PermissionManager;
import com.renbelor.android.permission.PermissionStatusCallback;
import com.renbelor.android.util.Version;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Final with a private constructor, so INSTANCE is the only object of this class and every getter
 * reads the state set up by the two init phases.
 */
public final class DeviceInfo {

    // 1 --> initWithoutContext called. initWithContext not yet invoked
    // 2 --> All initializations done
    private int initializationState = 0;

    /**
     * Created during class initialization, before TAG below is assigned, so the constructor and
     * initWithoutContext run while TAG is still null.
     */
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private static final String TAG = getTag();

    private DeviceInfo() {
        initWithoutContext();
        initializationState = 1;
    }

    /**
     * Stores the callback on every call, but reads Context data only the first time. A later call
     * swaps the callback without rerunning the lookup, so the new callback is only called if a
     * lookup posted earlier has not yet finished.
     */
    public static void init(Context ctx, DeviceIdCallback deviceIdCallback) {
        INSTANCE.mDeviceIdCallback = deviceIdCallback;
        if (INSTANCE.initializationState != 2) {
            INSTANCE.initWithContext(ctx);
            INSTANCE.initializationState = 2;
        }
    }

    /**
     * Same as the two-argument form with no callback, so the device ID can only be read later
     * through getDeviceId.
     */
    public static void init(Context ctx) {
        init(ctx, null);
    }

    /**
     * Requires a completed init(Context). A state of 1 only means the constructor ran, which is
     * not enough.
     */
    public static DeviceInfo getInstance() {
        if (INSTANCE.initializationState != 2) {
            throw new IllegalStateException("DeviceInfo is not initialized");
        }
        return INSTANCE;
    }

    /**
     * Reads only Build and the generated BuildConfig, which is why it can run from the constructor
     * without a Context.
     */
    private void initWithoutContext() {

        mPlatform = "Android";
        mManufacturer = Build.MANUFACTURER;
        mBrand = Build.BRAND;
        mModel = Build.MODEL;
        mBoard = Build.BOARD;
        mHardware = Build.HARDWARE;
        // On API 21+ the first entry of SUPPORTED_ABIS is the preferred ABI. Older levels only
        // offer the single CPU_ABI field.
        mCpuArch =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI);
        mSerial = Build.SERIAL;
        mSdkInt = String.valueOf(Build.VERSION.SDK_INT);
        // The constant whose value is the SDK level: reflection lists the fields in no set order.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    mSdkName = field.getName();
                    break;
                }
            } catch (Exception e) {
                // Not a static int constant.
            }
        }
        // The release name comes from the fixed SDK-to-codename table in getReleaseCodename, not
        // from the platform.
        mReleaseVersion = Build.VERSION.RELEASE;
        mReleaseName = getReleaseCodename();
        mBuildId = Build.ID;
        // Build.TIME is in epoch milliseconds and is formatted once with the default locale and
        // time zone at class load.
        mBuildDate = SimpleDateFormat.getDateTimeInstance().format(new Date(Build.TIME));
        mBuildFingerprint = Build.FINGERPRINT;

        // These three come from the generated BuildConfig in this class's package, not from the
        // running Context that supplies mPackageName.
        mApplicationId = BuildConfig.APPLICATION_ID;
        mLibVersion = BuildConfig.VERSION_NAME;
        mLibBuildType = BuildConfig.BUILD_TYPE;
    }

    /**
     * The order of steps matters. mPackageName must be set before the type, build-type and name
     * checks. Those three must be set before populatePartnerPackages, which reads isProApp,
     * isProdBuild and mAppName. mIsPlayServicesAvailable must be set before fetchDeviceId reads
     * it.
     */
    private void initWithContext(final Context ctx) {

        mIsPlayServicesAvailable = isGooglePlayServicesAvailable(ctx);
        updateDisplayInfo(ctx);
        getMobileOperatorInfo(ctx);
        mDeviceType = getDeviceType(ctx);
        // The platform returns null here when shared storage is unavailable, and toString prints
        // null in that case.
        mDownloadDirectory = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        mPackageName = ctx.getPackageName();
        PackageManager packageManager = ctx.getPackageManager();

        // If any lookup in this block throws, mAppVersion is replaced by the base version. Fields
        // not yet assigned, such as mUserId or mAllKnownActivities, stay null.
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(mPackageName, 0);
            mAppVersion = pInfo.versionName;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mPackageName, 0);
            // The application's Linux uid, for example "10123", stored as text.
            mUserId = String.valueOf(appInfo.uid);

            // A second query, because only the GET_ACTIVITIES flag fills the activities array.
            PackageInfo pInfoAll = packageManager.getPackageInfo(mPackageName, PackageManager.GET_ACTIVITIES);
            mAllKnownActivities = Arrays.asList(pInfoAll.activities);
        } catch (Exception e) {
            logd("PackageManager Exception [" + mPackageName + "]: " + e.getLocalizedMessage());
            Crashlytics.logException(e);
            mAppVersion = Version.BASE_VERSION.toString();
        }

        try {
            // A missing Play services package throws here and sets the base version, independent
            // of the availability check above.
            PackageInfo pInfo = packageManager.getPackageInfo("com.google.android.gms", 0);
            mPlayServicesVersion = parseVersion(pInfo.versionName);
        } catch (Exception e) {
            logd("PackageManager Exception[com.google.android.gms]: " + e.getLocalizedMessage());
            Crashlytics.logException(e);
            mPlayServicesVersion = Version.BASE_VERSION.toString();
        }

        // The test is contains, so the suffix counts anywhere in the name. For example, a package
        // ending in APLITE followed by the dev suffix yields Lite and Devel.
        if (mPackageName.contains(APLITE)) {
            mAppType = "Lite";
        } else {
            mAppType = "Pro";
        }

        if (mPackageName.contains(DEV_BUILD_INDICATOR)) {
            mAppBuildType = "Devel";
        } else {
            mAppBuildType = "Prod";
        }

        // The test is startsWith on the base package. Any other package is named Sample.
        if (mPackageName.startsWith(ADDA52_RUMMY_PACKAGE)) {
            mAppName = "RenbeLor";
        } else if (mPackageName.startsWith(VILNIUS_PACKAGE)) {
            mAppName = "Vilnius";
        } else {
            mAppName = "Sample";
        }

        populatePartnerPackages(mPackageName);
        // For example, Sample with Pro and Prod gives "Sample-Android-Pro-Prod".
        mAppFullName = mAppName + '-' + mPlatform + '-' + mAppType + '-' + mAppBuildType;

        // Runs last because it depends on mIsPlayServicesAvailable, set at the top of this method.
        fetchDeviceId(ctx);
    }

    /**
     * Tries the anchored patterns from three numeric parts down to one, so the longest leading
     * numeric prefix wins. For example, "11.5.09 (040308-12)" matches the first pattern as
     * "11.5.09", and "10.2-beta" matches the second as "10.2". The match is then normalized
     * through Version.
     */
    private String parseVersion(String version) {
        List<String> patterns = new ArrayList<>();
        patterns.add("^([0-9][0-9]*\\.[0-9][0-9]*\\.[0-9][0-9]*)");
        patterns.add("^([0-9][0-9]*\\.[0-9][0-9]*)");
        patterns.add("^([0-9][0-9]*)");

        for (String pattern : patterns) {
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(version);
            if (m.find()) {
                return new Version(m.group(1)).toString();
            }
        }
        // Reached when the string does not start with a digit. A null string throws from matcher
        // instead, which the caller catches.
        return "1.0.0";
    }

    /**
     * Requires both availability and a version strictly above 10.2 as ordered by
     * Version.compareTo. Exactly "10.2" therefore returns false.
     */
    public boolean canUsePlayServicesForSms() {
        return mIsPlayServicesAvailable && (new Version(mPlayServicesVersion)).compareTo(new Version("10.2")) > 0;
    }

    /**
     * Adds exactly one package: the other variant of the same build type under the base package.
     * Any app name other than RenbeLor uses the second base package.
     */
    private void populatePartnerPackages(String pkgName) {
        String basePkgName;
        if (mAppName.equals("RenbeLor")) {
            basePkgName = ADDA52_RUMMY_PACKAGE;
        } else {
            basePkgName = VILNIUS_PACKAGE;
        }

        // proApp boolean | int
        // --------------------
        // false          | 0
        // true           | 1

        // prodBuild boolean | int
        // -----------------------
        // false             | 0
        // true              | 2

        int pkgFilter = (isProApp() ? 1 : 0)
                + (isProdBuild() ? 2 : 0);

        // The flags add up to 0 through 3, and each value is handled. For example, a Pro Prod app
        // gives 1+2=3 and points to the base package plus APLITE. A Lite Devel app gives 0 and
        // points to the base package plus the dev suffix.
        switch (pkgFilter) {
            case 0:
                mPartnerPackages.add(basePkgName + DEV_BUILD_INDICATOR);
                break;
            case 1:
                mPartnerPackages.add(basePkgName + APLITE + DEV_BUILD_INDICATOR);
                break;
            case 2:
                mPartnerPackages.add(basePkgName);
                break;
            case 3:
                mPartnerPackages.add(basePkgName + APLITE);
                break;
        }

    }

    /**
     * Reads the display and configuration once, at init. Numbers are stored as text, and decimal
     * values use the "#.00" pattern.
     */
    private void updateDisplayInfo(final Context context) {

        WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        Display display = winMgr.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        DecimalFormat formatter = new DecimalFormat("#.00");

        // Only small, normal and large are named. The extra-large and undefined size classes both
        // fall to the default.
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                mScreenSize = "Small screen";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                mScreenSize = "Normal screen";
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                mScreenSize = "Large screen";
                break;

            default:
                mScreenSize = "Unknown screen";
                break;
        }

        // This is the orientation at the moment init runs, not a fixed device property.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenDefaultOrientation = "Portrait";
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScreenDefaultOrientation = "Landscape";
        } else {
            mScreenDefaultOrientation = "Unknown";
        }

        // On API 17+ getRealSize gives the full panel including system bars. Earlier levels only
        // offer the app area, so the width and height mean different things by API level.
        int width, height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            display.getRealSize(realSize);
            width = realSize.x;
            height = realSize.y;
        } else {
            width = display.getWidth();  // Deprecated on API 13+
            height = display.getHeight();  // Deprecated on API 13+
        }

        // The panel size in inches on each axis. For example, 1080×1920 at 420 dpi gives about
        // 2.57 × 4.57.
        float dx = width / displayMetrics.xdpi;
        float dy = height / displayMetrics.ydpi;

        mScreenWidth = String.valueOf(width);
        mScreenHeight = String.valueOf(height);
        // Continuing that example, sqrt(2.57² + 4.57²) is about 5.245, which is formatted as
        // "5.25".
        mPhysicalDiagonal = formatter.format(Math.sqrt(dx * dx + dy * dy));
        mRefreshRate = formatter.format(display.getRefreshRate());
        mDisplayName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? display.getName() : "N/A";
        mDpiX = formatter.format(displayMetrics.xdpi);
        mDpiY = formatter.format(displayMetrics.ydpi);

        // getSize gives the area available to the app, so it can be smaller than the real size
        // above.
        Point usableSize = new Point();
        display.getSize(usableSize);
        mScreenUsableWidth = String.valueOf(usableSize.x);
        mScreenUsableHeight = String.valueOf(usableSize.y);

        // The "#.00" pattern drops a leading zero, so a density of 0.75 becomes ".75".
        mScreenLogicalDensity = formatter.format(displayMetrics.density);
        mScreenScaledDensity = formatter.format(displayMetrics.scaledDensity);

        mScreenDensityBucket = getDensityBucketName(context);
        mScreenDpi = String.valueOf(displayMetrics.densityDpi);

        // Pixels divided by dots per 160-dpi unit, then rounded. For example, 1080 px at xdpi 420
        // gives 1080 / 2.625 = 411.43, which rounds to 411 and is formatted as "411.00".
        mScreenIndependentWidth = formatter.format(
                Math.round(displayMetrics.widthPixels / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)));
        mScreenIndependentHeight = formatter.format(
                Math.round(displayMetrics.heightPixels / (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT)));
    }

    /**
     * The lookup runs inside the posted Runnable, so mDeviceId is still null when init returns.
     * Callers must use the callback or poll getDeviceId.
     */
    private void fetchDeviceId(final Context ctx) {
        if (mDeviceId != null) {
            return;
        }
        HandlerManager.getInstance().post(HandlerType.TYPE_APPLICATION,
                new Runnable() {
                    @Override
                    public void run() {
                        // The advertising ID is tried only on API 19+ when Play services reported
                        // SUCCESS.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mIsPlayServicesAvailable) {
                            useAdvertisingIdAsDeviceId(ctx);
                        }
                        // Falls back when the advertising path left the ID null, whether it was
                        // skipped, returned no ID, or threw.
                        if (mDeviceId == null) {
                            useAndroidIdAsDeviceId(ctx);
                        }
                    }
                });
    }

    /**
     * Both permission outcomes store Settings.Secure.ANDROID_ID and notify the callback. Only the
     * granted branch logs the value.
     */
    private void useAndroidIdAsDeviceId(final Context ctx) {
        PermissionManager.getInstance().requestPermission(ctx, AndroidPermission.PERMISSION_READ_PHONE_STATE,
                new PermissionStatusCallback() {
                    @Override
                    public void onPermissionGranted(AndroidPermission reqPermission) {
                        mDeviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (mDeviceIdCallback != null) {
                            mDeviceIdCallback.onDeviceIdRetrieved(mDeviceId);
                        }
                        logd("Using Android ID as Device ID: " + mDeviceId);
                    }

                    @Override
                    public void onPermissionDenied(AndroidPermission reqPermission, int grantResult) {
                        // The Android ID needs no permission.
                        mDeviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (mDeviceIdCallback != null) {
                            mDeviceIdCallback.onDeviceIdRetrieved(mDeviceId);
                        }
                    }
                });
    }

    /**
     * The callback fires even when no ID was obtained. In that case it first receives null, and
     * then receives the Android ID from the fallback in fetchDeviceId.
     */
    private void useAdvertisingIdAsDeviceId(final Context ctx) {
        try {
            AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            if (adIdInfo != null && adIdInfo.getId() != null) {
                mDeviceId = adIdInfo.getId();
                logd("Using GAID as Device ID: " + mDeviceId);
            }
        } catch (Exception e) {
            logd("Caught: " + e.getLocalizedMessage());
            Crashlytics.logException(e);
        }
        if (mDeviceIdCallback != null) {
            mDeviceIdCallback.onDeviceIdRetrieved(mDeviceId);
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Statuses such as missing, disabled or update-required
     * all give false.
     */
    private boolean isGooglePlayServicesAvailable(Context ctx) {
        int response = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        return (response == ConnectionResult.SUCCESS);
    }

    /**
     * Carrier, country and roaming values are captured once at init, so isRoaming does not follow
     * later network changes.
     */
    private void getMobileOperatorInfo(final Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        mNetOperator = telephonyManager.getNetworkOperator();
        mNetCountry = telephonyManager.getNetworkCountryIso();
        mNetOperatorName = telephonyManager.getNetworkOperatorName();
        mSimOperatorName = telephonyManager.getSimOperatorName();
        mSimOperator = telephonyManager.getSimOperator();
        mSimCountry = telephonyManager.getSimCountryIso();
        mIsRoaming = telephonyManager.isNetworkRoaming();
    }

    /**
     * Maps SDK levels 1 to 28 to release names, with several levels sharing one name, for example
     * 26 and 27 both give Oreo. Level 29 and above returns "Unknown".
     */
    private String getReleaseCodename() {
        switch (Build.VERSION.SDK_INT) {
            case 1:
                return "No Name";
            case 2:
                return "Petit Four";
            case 3:
                return "Cupcake";
            case 4:
                return "Donut";
            case 5:
            case 6:
            case 7:
                return "Eclair";
            case 8:
                return "Froyo";
            case 9:
            case 10:
                return "Gingerbread";
            case 11:
            case 12:
            case 13:
                return "Honeycomb";
            case 14:
            case 15:
                return "Ice Cream Sandwich";
            case 16:
            case 17:
            case 18:
                return "Jelly Bean";
            case 19:
                return "KitKat";
            case 20:
                return "KitKat (Wearable)";
            case 21:
            case 22:
                return "Lollipop";
            case 23:
                return "Marshmallow";
            case 24:
            case 25:
                return "Nougat";
            case 26:
            case 27:
                return "Oreo";
            case 28:
                return "Pie";
            default:
                return "Unknown";
        }
    }

    /**
     * The first of these boolean resources that is true decides the result, checked in this fixed
     * order. If none is true, the result is "Unknown".
     */
    private String getDensityBucketName(final Context context) {

        if (context.getResources().getBoolean(R.bool.stockholm_hdpi)) {
            return "hdpi";
        } else if (context.getResources().getBoolean(R.bool.stockholm_mdpi)) {
            return "mdpi";
        } else if (context.getResources().getBoolean(R.bool.stockholm_tvdpi)) {
            return "tvdpi";
        } else if (context.getResources().getBoolean(R.bool.stockholm_xhdpi)) {
            return "xhdpi";
        } else if (context.getResources().getBoolean(R.bool.stockholm_xxhdpi)) {
            return "xxhdpi";
        } else if (context.getResources().getBoolean(R.bool.stockholm_xxxhdpi)) {
            return "xxxhdpi";
        } else {
            return "Unknown";
        }
    }

    /**
     * "tablet" only when the stockholm_600dp_plus boolean resource is true, otherwise "phone".
     */
    private String getDeviceType(final Context ctx) {
        if (ctx.getResources().getBoolean(R.bool.stockholm_600dp_plus)) {
            return "tablet";
        }
        return "phone";
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getBrand() {
        return mBrand;
    }

    public String getModel() {
        return mModel;
    }

    public String getBoard() {
        return mBoard;
    }

    public String getHardware() {
        return mHardware;
    }

    public String getCpuArch() {
        return mCpuArch;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getNetOperator() {
        return mNetOperator;
    }

    public String getNetOperatorName() {
        return mNetOperatorName;
    }

    public String getSimOperator() {
        return mSimOperator;
    }

    public String getSimOperatorName() {
        return mSimOperatorName;
    }

    public String getNetCountry() {
        return mNetCountry;
    }

    public String getSimCountry() {
        return mSimCountry;
    }

    /**
     * The text form of mIsRoaming. It is what asMap stores under the key "roaming", since
     * isRoaming has no get prefix.
     */
    public String getRoaming() {
        return (mIsRoaming ? "true" : "false");
    }

    public boolean isRoaming() {
        return mIsRoaming;
    }

    public String getSdkInt() {
        return mSdkInt;
    }

    public String getSdkName() {
        return mSdkName;
    }

    public String getReleaseVersion() {
        return mReleaseVersion;
    }

    public String getReleaseName() {
        return mReleaseName;
    }

    public String getBuildId() {
        return mBuildId;
    }

    public String getBuildDate() {
        return mBuildDate;
    }

    public String getBuildFingerprint() {
        return mBuildFingerprint;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getScreenSize() {
        return mScreenSize;
    }

    public String getScreenWidth() {
        return mScreenWidth;
    }

    public String getScreenHeight() {
        return mScreenHeight;
    }

    public String getScreenDpi() {
        return mScreenDpi;
    }

    public String getDpiX() {
        return mDpiX;
    }

    public String getDpiY() {
        return mDpiY;
    }

    public String getScreenUsableWidth() {
        return mScreenUsableWidth;
    }

    public String getScreenUsableHeight() {
        return mScreenUsableHeight;
    }

    public String getScreenIndependentWidth() {
        return mScreenIndependentWidth;
    }

    public String getScreenIndependentHeight() {
        return mScreenIndependentHeight;
    }

    public String getScreenLogicalDensity() {
        return mScreenLogicalDensity;
    }

    public String getScreenScaledDensity() {
        return mScreenScaledDensity;
    }

    public String getScreenDensityBucket() {
        return mScreenDensityBucket;
    }

    public String getRefreshRate() {
        return mRefreshRate;
    }

    public String getScreenDefaultOrientation() {
        return mScreenDefaultOrientation;
    }

    public String getPhysicalDiagonal() {
        return mPhysicalDiagonal;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Null until the posted lookup sets it.
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getLibVersion() {
        return mLibVersion;
    }

    public String getLibBuildType() {
        return mLibBuildType;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getPlayServicesVersion() {
        return mPlayServicesVersion;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Returns the live internal list, which holds one entry after init.
     */
    public List<String> getPartnerPackages() {
        return mPartnerPackages;
    }

    /**
     * Null only while the list is empty, which is before initWithContext has run
     * populatePartnerPackages.
     */
    public String getPartnerPackage() {
        if (mPartnerPackages == null || mPartnerPackages.size() <= 0) {
            return null;
        }
        return mPartnerPackages.get(0);
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppFullName() {
        return mAppFullName;
    }

    public String getAppType() {
        return mAppType; // pro or lite
    }

    public String getAppBuildType() {
        return mAppBuildType; // prod or devel
    }

    public File getDownloadDirectory() {
        return mDownloadDirectory;
    }

    /**
     * Compares against the exact strings set in initWithContext, so those values and these checks
     * must change together.
     */
    public boolean isProApp() {
        return (mAppType.equals("Pro"));
    }

    public boolean isProdBuild() {
        return (mAppBuildType.equals("Prod"));
    }

    public boolean isPhone() {
        return (mDeviceType.equals("phone"));
    }

    public boolean isTablet() {
        return (mDeviceType.equals("tablet"));
    }

    public boolean isInForeground() {
        return mIsInForeground;
    }

    /**
     * The only field that changes after init. This class never sets it itself.
     */
    public void setForegroundStatus(boolean isInForeground) {
        mIsInForeground = isInForeground;
    }

    /**
     * Leaves out the partner packages, the activity list, the foreground flag and the callback.
     * The download directory is printed as an absolute path or null.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "mPlatform='" + mPlatform + '\'' +
                ", mManufacturer='" + mManufacturer + '\'' +
                ", mBrand='" + mBrand + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mBoard='" + mBoard + '\'' +
                ", mHardware='" + mHardware + '\'' +
                ", mCpuArch='" + mCpuArch + '\'' +
                ", mSerial='" + mSerial + '\'' +
                ", mNetOperator='" + mNetOperator + '\'' +
                ", mSimOperator='" + mSimOperator + '\'' +
                ", mNetOperatorName='" + mNetOperatorName + '\'' +
                ", mSimOperatorName='" + mSimOperatorName + '\'' +
                ", mNetCountry='" + mNetCountry + '\'' +
                ", mSimCountry='" + mSimCountry + '\'' +
                ", mIsRoaming=" + mIsRoaming +
                ", mSdkInt='" + mSdkInt + '\'' +
                ", mSdkName='" + mSdkName + '\'' +
                ", mReleaseVersion='" + mReleaseVersion + '\'' +
                ", mReleaseName='" + mReleaseName + '\'' +
                ", mBuildId='" + mBuildId + '\'' +
                ", mBuildDate='" + mBuildDate + '\'' +
                ", mBuildFingerprint='" + mBuildFingerprint + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mScreenSize='" + mScreenSize + '\'' +
                ", mScreenWidth='" + mScreenWidth + '\'' +
                ", mScreenHeight='" + mScreenHeight + '\'' +
                ", mScreenDpi='" + mScreenDpi + '\'' +
                ", mDpiX='" + mDpiX + '\'' +
                ", mDpiY='" + mDpiY + '\'' +
                ", mScreenUsableWidth='" + mScreenUsableWidth + '\'' +
                ", mScreenUsableHeight='" + mScreenUsableHeight + '\'' +
                ", mScreenIndependentWidth='" + mScreenIndependentWidth + '\'' +
                ", mScreenIndependentHeight='" + mScreenIndependentHeight + '\'' +
                ", mScreenLogicalDensity='" + mScreenLogicalDensity + '\'' +
                ", mScreenScaledDensity='" + mScreenScaledDensity + '\'' +
                ", mScreenDensityBucket='" + mScreenDensityBucket + '\'' +
                ", mRefreshRate='" + mRefreshRate + '\'' +
                ", mScreenDefaultOrientation='" + mScreenDefaultOrientation + '\'' +
                ", mPhysicalDiagonal='" + mPhysicalDiagonal + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mApplicationId='" + mApplicationId + '\'' +
                ", mLibVersion='" + mLibVersion + '\'' +
                ", mLibBuildType='" + mLibBuildType + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mPlayServicesVersion='" + mPlayServicesVersion + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mAppFullName='" + mAppFullName + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mAppType='" + mAppType + '\'' +
                ", mAppBuildType='" + mAppBuildType + '\'' +
                ", mDownloadDirectory=" + (mDownloadDirectory == null ? null : mDownloadDirectory.getAbsolutePath()) +
                ", mIsPlayServicesAvailable=" + mIsPlayServicesAvailable +
                '}';
    }

    /**
     * Builds a map by reflection over the public get-prefixed methods, including the static
     * getInstance and the inherited getClass. Values are whatever each getter returns.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>();
        Method[] methods = getClass().getMethods();
        try {
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                if (!name.startsWith("get")) {
                    continue;
                }
                // The key is the name without "get", in lower case. For example, getScreenWidth
                // gives "screenwidth" and getDpiX gives "dpix".
                String fname = name.substring(3).toLowerCase();
                // Skips getInstance, getClass and getDownloadDirectory, so the map holds no
                // singleton, Class or File object.
                if (fname.equals("instance") || fname.equals("class") || fname.equals("downloaddirectory")) {
                    continue;
                }
                // Boolean is-prefixed accessors such as isTablet never appear. Only zero-argument
                // getters can be invoked this way.
                map.put(fname, methods[i].invoke(this));
            }
        } catch (Exception e) {
            logd("toMap failed: " + e.getLocalizedMessage());
            Crashlytics.logException(e);
            return null;
        }

        return map;
    }

    private String mPlatform;
    private String mManufacturer;
    private String mBrand;
    private String mModel;
    private String mBoard;
    private String mHardware;
    private String mCpuArch;
    private String mSerial;

    private String mNetOperator;
    private String mSimOperator;
    private String mNetOperatorName;
    private String mSimOperatorName;
    private String mNetCountry;
    private String mSimCountry;
    private boolean mIsRoaming;

    private String mSdkInt;
    private String mSdkName;
    private String mReleaseVersion;
    private String mReleaseName;
    private String mBuildId;
    private String mBuildDate;
    private String mBuildFingerprint;

    private String mDeviceType;

    private String mScreenSize;
    private String mScreenWidth;
    private String mScreenHeight;
    private String mScreenDpi;
    private String mDpiX;
    private String mDpiY;
    private String mScreenUsableWidth;
    private String mScreenUsableHeight;
    private String mScreenLogicalDensity;
    private String mScreenScaledDensity;
    private String mScreenIndependentWidth;
    private String mScreenIndependentHeight;
    private String mScreenDensityBucket;
    private String mRefreshRate;
    private String mScreenDefaultOrientation;
    private String mPhysicalDiagonal;
    private String mDisplayName;

    private String mDeviceId;

    private String mApplicationId;
    private String mLibVersion;
    private String mLibBuildType;
    private String mAppVersion;
    private String mPlayServicesVersion;
    private String mUserId;
    private String mPackageName;
    private String mAppName;
    private String mAppFullName;
    /**
     * Created at declaration, so it is never null. populatePartnerPackages adds to it once during
     * initWithContext.
     */
    private List<String> mPartnerPackages = new ArrayList<>();
    /**
     * Activities declared by the host package, from the GET_ACTIVITIES query. It stays null when
     * the package lookup throws.
     */
    private List<ActivityInfo> mAllKnownActivities;
    private String mAppType, mAppBuildType;

    private File mDownloadDirectory;
    private boolean mIsInForeground;
    /**
     * Set once from the SUCCESS check. It gates both canUsePlayServicesForSms and the
     * advertising-ID path.
     */
    private boolean mIsPlayServicesAvailable;

    /**
     * Replaced on every init call and read when a device ID is delivered, so the lookup notifies
     * whichever callback is stored at that moment.
     */
    private DeviceIdCallback mDeviceIdCallback;

    /**
     * Values come from the generated BuildConfig. The two base packages and two suffixes are
     * combined by the package-name checks and by populatePartnerPackages.
     */
    private static final String ADDA52_RUMMY_PACKAGE = BuildConfig.STOCKHOLM_RENBELOR_BASE;
    private static final String VILNIUS_PACKAGE = BuildConfig.STOCKHOLM_VILNIUS_BASE;
    private static final String APLITE = BuildConfig.STOCKHOLM_APPNAME_LITE_SUFFIX;
    private static final String DEV_BUILD_INDICATOR = BuildConfig.STOCKHOLM_APPNAME_DEV_SUFFIX;

    /**
     * Keeps the tag within 23 characters. "STO/DeviceInfo" is 14 characters, so it is returned
     * unchanged. A longer tag would be cut to 22 characters plus "+".
     */
    private static String getTag() {
        String tag = "STO/" + DeviceInfo.class.getSimpleName();
        if (tag.length() <= 23) {
            return tag;
        } else {
            return (tag.substring(0, 22) + "+");
        }
    }

    private static void logd(String msg) {
    }

    private static void logd() {
    }

    /**
     * Writes an info-level log line under TAG.
     */
    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the current epoch milliseconds with a "TS:" prefix under TAG.
     */
    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }
}
