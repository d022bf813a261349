package com.syreno.nextinit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nextinit.zuidwester";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zuidwester";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.6.8";
}
