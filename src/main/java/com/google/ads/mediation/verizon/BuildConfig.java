package com.google.ads.mediation.verizon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.google.ads.mediation.verizon";
  public static final String BUILD_TYPE = "release";
  /**
   * @deprecated Returns the package name of the library, which is not always appropriate. Use
   *     {{@link #LIBRARY_PACKAGE_NAME}} instead.
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.google.ads.mediation.verizon";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1140000;
  public static final String VERSION_NAME = "1.14.0.0";
  // Adapter Version Constant
  public static final String ADAPTER_VERSION = "1.14.0.0";
}
