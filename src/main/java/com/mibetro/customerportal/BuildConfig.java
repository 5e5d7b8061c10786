package com.mibetro.customerportal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.customerportal";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "9.15.0.0_120";
  public static final int VERSION_CODE = 100000120;
  public static final String BUILD_DATE = "2024-06-07";
}
