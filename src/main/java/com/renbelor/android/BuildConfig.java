package com.renbelor.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renbelor.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Free";
  public static final int VERSION_CODE = 11705;
  public static final String VERSION_NAME = "1.17.5";
  // Fields from the variant
  public static final String STOCKHOLM_RENBELOR_BASE = "com.belrolio.rummyapp";
  public static final String STOCKHOLM_AF_API_KEY = "YOUR_APPSFLYER_DEV_KEY";
  public static final String STOCKHOLM_APPNAME_DEV_SUFFIX = ".dev";
  public static final String STOCKHOLM_APPNAME_LITE_SUFFIX = ".lite";
  public static final String STOCKHOLM_FCM_SENDERID = "YOUR_FCM_SENDER_ID";
  public static final String STOCKHOLM_VILNIUS_BASE = "com.renbelor.vilnius";
  public static final String STOCKHOLM_WEBENGAGE_API_KEY = "YOUR_WEBENGAGE_LICENSE_CODE";
  public static final String LOGTAG_PREFIX = "STO/";
}
