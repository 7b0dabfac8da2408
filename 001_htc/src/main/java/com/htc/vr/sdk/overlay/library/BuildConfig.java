package com.htc.vr.sdk.overlay.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.htc.vr.sdk.overlay.library";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5001001;
  public static final String VERSION_NAME = "5.1.1-u04";
  public static final String VR_VERSION = "5.1.1-u04 [Wed Jan 18 09:14:28 CST 2023]";
  public static final String LIBRARY_NAME = "wvr_overlaylib";
}
