/*
 * Keeps an Android Context and exposes one native check, checkHMD6DoF, implemented outside Java.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

public class JNIBridge {

    private static final String TAG = "JNIBridge";

    private Context mCtx = null;

    public JNIBridge(Context ctx) {
        Log.d(TAG, "JNIBridge()");
        mCtx = ctx;
    }

    public native boolean checkHMD6DoF();
}
