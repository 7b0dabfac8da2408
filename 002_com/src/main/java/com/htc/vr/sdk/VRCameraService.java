/*
 * Wraps a native camera behind a started flag. startCamera records the size and callback, and
 * stopCamera calls native code only after a successful start. onPause and onResume use
 * mPausedWhileStarted to restart with the stored size and callback. Start, stop and the lifecycle
 * calls are synchronized on the instance, while onFrame reads mCallback without that lock.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The old VR camera service, run by native code. Frames come back through onFrame, from native
 * code, to the callback given to startCamera.
 */
public class VRCameraService {
    private static final String TAG = "VRCameraService";

    private VRClientCameraManager.Callback mCallback = null;
    private boolean mStarted = false;
    /**
     * True only between an onPause that found the camera running and the next onResume.
     */
    private boolean mPausedWhileStarted = false;
    private int mWidth = 0;
    private int mHeight = 0;

    public VRCameraService(Context context) {
    }

    public int getFrameWidth() {
        return nativeGetFrameWidth();
    }

    public int getFrameHeight() {
        return nativeGetFrameHeight();
    }

    /**
     * Returns 0 when started, 7 when it was already started, else the native error.
     */
    public synchronized int startCamera(int width, int height, VRClientCameraManager.Callback callback) {
        if (mStarted) {
            return 7;
        }
        // These are stored before the native call, so on a failed start they are kept but mStarted
        // stays false.
        mCallback = callback;
        mWidth = width;
        mHeight = height;
        int ret = nativeStartCamera(width, height);
        // Any nonzero native result leaves mStarted false, so stopCamera will not call native
        // stop. For example, ret 0 for 640x480 sets mStarted true, and a second call then returns
        // 7 without replacing the callback.
        mStarted = (ret == 0);
        Log.i(TAG, "startCamera " + width + "x" + height + " ret = " + ret);
        return ret;
    }

    public synchronized void stopCamera() {
        if (!mStarted) {
            return;
        }
        nativeStopCamera();
        mStarted = false;
    }

    public float[] getCameraIntrinsic() {
        return nativeGetCameraIntrinsic();
    }

    public synchronized void onPause() {
        // The state is captured before stopCamera clears it. A camera that was never started stays
        // stopped on resume.
        mPausedWhileStarted = mStarted;
        stopCamera();
    }

    public synchronized void onResume() {
        if (mPausedWhileStarted) {
            mPausedWhileStarted = false;
            startCamera(mWidth, mHeight, mCallback);
        }
    }

    public synchronized void clean() {
        stopCamera();
        mCallback = null;
    }

    /**
     * Called from native code with each frame.
     */
    private void onFrame(byte[] data, int width, int height, long timestamp) {
        // The field is read once, so the null check and the call use the same reference even if
        // clean clears mCallback between them.
        VRClientCameraManager.Callback callback = mCallback;
        if (callback != null) {
            callback.onFrameAvailable(data, width, height, timestamp);
        }
    }

    private native int nativeGetFrameWidth();
    private native int nativeGetFrameHeight();
    private native int nativeStartCamera(int width, int height);
    private native void nativeStopCamera();
    private native float[] nativeGetCameraIntrinsic();
}
