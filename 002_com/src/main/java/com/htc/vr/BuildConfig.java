package com.htc.vr;

public final class BuildConfig {
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final String LIBRARY_NAME = "vr.client";
   public static final String LIBRARY_PACKAGE_NAME = "com.htc.vr";
   public static final int VERSION_CODE = 5001001;
   public static final String VERSION_NAME = "5.1.1-u04";
   public static final String VR_VERSION = "5.1.1-u04 [Wed Jan 18 09:14:25 CST 2023]";
}
