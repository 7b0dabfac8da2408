/*
 * Process-wide holder for a server version and a runtime version, reached through a lazily created
 * single instance. The setters are synchronized and log the stored value, while the getters read
 * the fields directly.
 */
package com.htc.vr.sdk;

import android.util.Log;

public class VRVersion {
    private final String TAG = "VRVersion";

    private static VRVersion mInstance = null;

    public static VRVersion getInstance() {
        if (mInstance == null)
            mInstance = new VRVersion();
        return mInstance;
    }

    private VRVersion() {
        Log.d(TAG, "VRVersion Constructor++");
        Log.d(TAG, "VRVersion Constructor--");
    }
    /**
     * Both stay 0 until the matching setter runs.
     */
    private int mServerVersion = 0;
    private int mRuntimeVersion = 0;

    public synchronized void setServerVersion(int version) {
        Log.d(TAG, "VRVersion setServerVersion++");
        mServerVersion = version;
        Log.d(TAG, "VRVersion setServerVersion--, version =" + mServerVersion);
    }
    public int getServerVersion() {
        return mServerVersion;
    }

    public synchronized void setRuntimeVersion(int version) {
        Log.d(TAG, "VRVersion setRuntimeVersion++");
        mRuntimeVersion = version;
        Log.d(TAG, "VRVersion setRuntimeVersion--, version =" + mRuntimeVersion);
    }

    public int getRuntimeVersion() {
        return mRuntimeVersion;
    }
}
