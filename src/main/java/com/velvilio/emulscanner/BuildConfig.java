package com.velvilio.emulscanner;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.velvilio.emulscanner";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 103365;
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "1.3.365";
}
