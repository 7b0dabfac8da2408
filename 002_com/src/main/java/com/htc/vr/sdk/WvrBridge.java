/*
 * Loads the wvr_runtime native library when the class is first used and forwards host, runtime and
 * server version codes to it.
 */
package com.htc.vr.sdk;

import android.util.Log;

class WvrBridge {
  private static final String TAG = "WVR Bridge";

  static {
    System.loadLibrary("wvr_runtime");
  }

  private static native void nativeSetHostVersionCode(int wvr);

  public static native void nativeSetRuntimeVerion(int runtimeVersionCode);

  public static native void nativeSetServerVersionCode(int serverVersionCode);

  /**
   * Only this wrapper catches a missing native symbol, logging it instead of throwing.
   */
  static void setHostVersionCode(int hostVersionCode) {
    try {
      nativeSetHostVersionCode(hostVersionCode);
    } catch (UnsatisfiedLinkError e) {
      Log.w(TAG, e.getMessage());
    }
  }

}
