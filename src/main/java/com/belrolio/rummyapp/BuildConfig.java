package com.belrolio.rummyapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrolio.rummyapp.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Free";
  public static final int VERSION_CODE = 20194;
  public static final String VERSION_NAME = "2.1.94";
  // Fields from the variant
  public static final String LOGTAG_PREFIX = "AFR/";
}
