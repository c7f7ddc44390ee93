package com.beltatix.h2u_examine_hmc101;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beltatix.h2u_examine_hmc101";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.5.8";
  public static final int VERSION_CODE = 10;
}
