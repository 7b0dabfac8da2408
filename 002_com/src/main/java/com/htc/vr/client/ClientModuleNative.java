/*
 * Loads the native "vr_jni" library once, when this class initializes.
 */
package com.htc.vr.client;

final class ClientModuleNative {
   static native long loadLibrary(String libraryName);

   static {
      System.loadLibrary("vr_jni");
   }
}
