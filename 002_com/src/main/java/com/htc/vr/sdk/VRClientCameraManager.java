package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.htc.vr.core.IVRCameraManager;

/**
 * The camera of the VR client, as native code sees it. There is one per activity: a
 * RemoteVRCameraManager when the server gives a camera manager, else an OldVRCameraManager. Frames
 * go to native code through mCallback.
 */
public abstract class VRClientCameraManager {
    private static final String TAG = "VRClientCameraManager";

    /**
     * Receives camera frames.
     */
    public interface Callback {
        void onFrameAvailable(byte[] data, int width, int height, long timestamp);
    }

    private static VRClientCameraManager sVRCameraManager = null;

    protected boolean mHasCameraBinder = false;
    protected boolean mCameraStarted = false;
    /**
     * Set while native code wants the camera, so pause and resume can stop and restart it.
     */
    protected boolean mUserStarted = false;

    protected Callback mCallback = new Callback() {
        @Override
        public void onFrameAvailable(byte[] data, int width, int height, long timestamp) {
            nativeFrameAvailable(data, width, height, timestamp);
        }
    };

    public VRClientCameraManager(Context context, IVRCameraManager cameraManager) {
    }

    public static void initVRCameraManager(Activity activity, IVRCameraManager cameraManager) {
        if (cameraManager != null) {
            sVRCameraManager = new RemoteVRCameraManager(activity, cameraManager);
        } else {
            sVRCameraManager = new OldVRCameraManager(activity, null);
        }
        Log.i(TAG, "initVRCameraManager " + sVRCameraManager);
    }

    public static VRClientCameraManager getVRCameraManager() {
        return sVRCameraManager;
    }

    public abstract void initCameraResource();

    public abstract void releaseCameraResource();

    public abstract int getCameraImageWidth();

    public abstract int getCameraImageHeight();

    public abstract int getCameraImageFormat();

    public abstract int getCameraImageType();

    public abstract int startCamera();

    public abstract boolean startCameraFromNative();

    public abstract void stopCamera();

    public abstract void stopCameraFromNative();

    public abstract float[] getCameraIntrinsic();

    public void onServiceConnected() {
        Log.i(TAG, "onServiceConnected");
        if (mUserStarted && !mCameraStarted) {
            startCamera();
        }
    }

    /**
     * The server's camera is gone with the service.
     */
    public void onServiceDisconnected() {
        Log.i(TAG, "onServiceDisconnected");
        mCameraStarted = false;
    }

    public void onResume() {
        if (mUserStarted && !mCameraStarted) {
            startCamera();
        }
    }

    public void onPause() {
        if (mCameraStarted) {
            stopCamera();
        }
    }

    public void releaseVRCameraManager() {
        if (sVRCameraManager == this) {
            sVRCameraManager = null;
        }
    }

    /**
     * Hands this manager to native code, which calls start/stopCameraFromNative and the getters.
     */
    protected native void nativeInit();

    private native void nativeFrameAvailable(byte[] data, int width, int height, long timestamp);
}
