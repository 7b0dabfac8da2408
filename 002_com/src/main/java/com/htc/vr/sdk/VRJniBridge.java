/*
 * Loads the wvr_runtime native library when the class initializes and exposes static native calls
 * for runtime queries and for activity lifecycle events.
 */
package com.htc.vr.sdk;

public class VRJniBridge {
    static {
        System.loadLibrary("wvr_runtime");
    }

    public VRJniBridge() {
    }

    public static native int nativeGetGazeTriggerType();

    public static native int nativeGetInteractionMode();

    public static native int nativeGetWaveSDKVersion();

    public static native void onVRActivityDestroy();

    public static native void onVRActivityPause();

    public static native void onVRActivityResume();
}
