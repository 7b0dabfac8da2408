package com.htc.vive.rrclient;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.htc.vive.vstreaming";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LegacyViveBusiness";
  public static final int VERSION_CODE = 311;
  public static final String VERSION_NAME = "1.0.16.9";
  // Fields from product flavor: LegacyViveBusiness
  public static final String FLAVOR_device = "Legacy";
  public static final String FLAVOR_config = "ViveBusiness";
}
