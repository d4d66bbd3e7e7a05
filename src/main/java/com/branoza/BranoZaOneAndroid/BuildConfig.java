package com.branoza.BranoZaOneAndroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.branoza.feroce.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "feroce";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.27";
}
