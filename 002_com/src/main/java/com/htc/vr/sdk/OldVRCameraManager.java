/*
 * Adapts the camera-manager base class to an older camera service by handing frame size,
 * intrinsics and start/stop to a VRCameraService instance. The constructor marks the object as not
 * using the camera binder and calls nativeInit once the service field is set. Start and stop
 * update the inherited mCameraStarted flag, and the variants called from native code also set
 * mUserStarted.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;

import com.htc.vr.core.IVRCameraManager;

public class OldVRCameraManager extends VRClientCameraManager {
    private static final String TAG = "OldVRCameraManager";

    private VRCameraService mVRCameraService; /* Old Camera Service */

    public OldVRCameraManager(Context context, IVRCameraManager cameraManager) {
        super(context, cameraManager);
        // Set after super(), so it replaces any value the base constructor assigned.
        mHasCameraBinder = false; /* Use old vr camera api */
        mVRCameraService = new VRCameraService(context);
        nativeInit();
    }

    public void initCameraResource () {
        /* Nothing to prepare for the old camera service */
    }

    public void releaseCameraResource() {
        /* Nothing to release for the old camera service */
    }

    public int getCameraImageWidth() {
        return mVRCameraService.getFrameWidth();
    }

    public int getCameraImageHeight() {
        return mVRCameraService.getFrameHeight();
    }

    public int getCameraImageFormat() {
        return ImageFormat.YUV_420_888;
    }

    public int getCameraImageType() {
        return 1;
    }

    public int startCamera() {
        // Requests frames at the service's own reported size and passes the inherited mCallback to
        // receive them.
        int nRet = mVRCameraService.startCamera(
            mVRCameraService.getFrameWidth(), mVRCameraService.getFrameHeight(), mCallback);
        /* 0 and 7 both count as a started camera */
        if (nRet == 0 || nRet == 7)
            mCameraStarted = true;
        else
            mCameraStarted = false;

        Log.i(TAG, "startCamera ret :" + nRet);
        return nRet;
    }

    /**
     * Returns true whatever startCamera reports; the outcome shows only through mCameraStarted.
     */
    public boolean startCameraFromNative() { /* Called from native side */
        Log.i(TAG, "startCameraFromNative");
        mUserStarted = true;
        startCamera();
        return true;
    }

    public void stopCamera() {
        mVRCameraService.stopCamera();
        mCameraStarted = false;
    }

    public void stopCameraFromNative() { /* Called from native side */
        Log.i(TAG, "stopCameraFromNative");
        mUserStarted = false;
        stopCamera();
    }

    public float[] getCameraIntrinsic() {
        return mVRCameraService.getCameraIntrinsic();
    }
}
