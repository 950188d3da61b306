package com.renrolin.cloudrecitation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrolin.cloudrecitation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "download";
  public static final int VERSION_CODE = 202208080;
  public static final String VERSION_NAME = "1.0.0";
  // Field from build type: release
  public static final boolean LOG_DEBUG = false;
  public static final String HTTP_API_ID = "YOUR_API_ID";
  public static final String HTTP_API_SERCET = "YOUR_API_SECRET";
  public static final String HTTP_PATH = "https://api.example/";
  public static final String PRIVACY_URL = "http://api.example/static/privacy220518.html";
}
