package com.appsflyer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings("unused")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.appsflyer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  // Field from build type: release
  public static final int AF_BUILD_VERSION = 368;
  public static final String AF_SDK_VERSION = "4.9.0-rc4";

}
