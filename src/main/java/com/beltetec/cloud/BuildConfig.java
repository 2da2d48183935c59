package com.beltetec.cloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.giantcoconut.cloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "giantcoconut";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.0.10";
  public static final String BASE_URL = "https://api.vendor.example/app-api";
  public static final String TENANT_CODE = "206";
}
