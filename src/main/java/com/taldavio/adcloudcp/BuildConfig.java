package com.taldavio.adcloudcp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldavio.adcloudcp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_SUFFIX = "_release_environment";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "3.0.1.28695";
  public static final boolean IS_TEST = false;
}
