package com.dalsanex.boxtop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalsanex.boxtop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  /** 
   * @deprecated Use "APPLICATION_ID" instead
   */
  @Deprecated
  public static final String PACKAGE_NAME = "com.dalsanex.boxtop";
}
