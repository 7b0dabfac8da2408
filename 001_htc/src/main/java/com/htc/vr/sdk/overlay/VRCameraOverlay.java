/*
 * Overlay that sizes itself and shows or hides itself through both the activity callback and the
 * service manager, and sends pass-through settings as Bundle requests to setParameter. Each Bundle
 * request has the same layout: the overlay id under "id", a VROverlayParameter action code under
 * "action", and values under "data", "data2" and "data3". Every method first checks
 * isOverlayAvailable. Most methods are synchronized on the overlay, so a show, hide or parameter
 * change cannot interleave with another call on the same instance; unlockRenderDelay is the
 * exception.
 */
package com.htc.vr.sdk.overlay;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * @hide
 */
public class VRCameraOverlay extends VROverlay{

    private final String TAG = "VRCameraOverlay";

    VRCameraOverlay(IVROverlayServiceManager serviceManager,
                    VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
        Log.d(TAG,"VRCameraOverlay()");
    }

    @Override
    public synchronized VROverlayError showOverlay(int width, int height) {
        VROverlayError error = VROverlayError.None;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }
        final float defaultWidth = 1440.0f;
        final float defaultHeight = defaultWidth;
        float newWidthRatio = defaultWidth;
        float newHeightRatio = defaultHeight;
        // A positive stored ratio wins; otherwise the ratio is the pixel size over 1440, so a 2880
        // x 1440 surface gives a width ratio of 2.0 and a height ratio of 1.0. The initial values
        // are always replaced by one branch or the other.
        if (mWidthRatio > 0) {
            newWidthRatio = mWidthRatio;
        } else {
            newWidthRatio = width / defaultWidth;
        }
        if (mHeightRatio > 0) {
            newHeightRatio = mHeightRatio;
        } else {
            newHeightRatio = height / defaultHeight;
        }
        // Sizing failures are only logged, and the method still goes on to show the overlay.
        try {
            IVROverlayActivityCallback activityCallback =
                    mServiceManager.getActivityCallback();
            if (activityCallback != null) {
                activityCallback.setOverlayWidth(overlayId, newWidthRatio);
                activityCallback.setOverlayHeight(overlayId, newHeightRatio);
                activityCallback.setOverlaySurfaceSize(overlayId, width, height);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay() e = " + e);
        }

        // Both the activity callback and the service manager are told to show, and the returned
        // code is the service manager's, since its result replaces the callback's. If the callback
        // throws, the service manager call is skipped.
        try {
            IVROverlayActivityCallback activityCallback =
                    mServiceManager.getActivityCallback();
            if (activityCallback != null) {
                error = activityCallback.showOverlay(overlayId);
            }
            error = mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
            error = VROverlayError.OverlayUnavailable;
        }
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        // If a remote call throws, OverlayUnavailable is returned.
        return error;
    }

    @Override
    public synchronized VROverlayError hideOverlay() {
        // Any exception from the remote calls is logged and swallowed. If only the service manager
        // call throws, the callback's result is returned.
        VROverlayError error = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return error;
        }

        try {
            IVROverlayActivityCallback activityCallback =
                    mServiceManager.getActivityCallback();
            if (activityCallback != null) {
                error = activityCallback.hideOverlay(overlayId);
            }

            error = mServiceManager.hideOverlay(overlayId);
        } catch (Exception e) {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        // Local state is reset whether or not the remote hide succeeded: pointer and ray
        // coordinates go back to -1, hit tracking is cleared, and the overlay is marked as not
        // shown.
        clearMultiTouchEvent();

        mViewX = -1;
        mViewY = -1;
        mRayX = -1;
        mRayY = -1;

        mPreHitView = mHitView = null;
        mHitViewMap.clear();

        mShown = false;

        mFocusDeviceIndex = -2;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
        return error;
    }

    /**
     * set surface size
     * @param index  surface index
     * @param width  surface width
     * @param height surface height
     * @return error code
     * @hide
     */
    public synchronized VROverlayError setSurfaceSize(int index, int width, int height) {
        // Starts as None, so with no service manager nothing is sent and None is returned; a
        // RemoteException gives OverlayUnavailable.
        VROverlayError error = VROverlayError.None;
        Log.d(TAG, "setSurfaceSize(id=" + getOverlayId() + ") index = " + index + " width = " + width + " height = " + height + " +++");
        if (!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }
        try {
            if (mServiceManager != null) {
                Bundle data = new Bundle();
                data.putInt("id", overlayId);
                // data is the surface index, data2 the width and data3 the height, all sent as
                // ints.
                data.putInt("action", VROverlayParameter.ACTION_SET_PASSTHROUGH_SURFACE_SIZE);
                data.putInt("data", index);
                data.putInt("data2", width);
                data.putInt("data3", height);
                error = mServiceManager.setParameter(data);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setSurfaceSize() e = " + e);
            error = VROverlayError.OverlayUnavailable;
        }
        Log.d(TAG, "setSurfaceSize(id=" + getOverlayId() + ") index = " + index +
                " width = " + width + " height = " + height + " ---");
        return error;
    }

    /**
     * show pass through controller
     * @param enable  pass through controller or not
     * @return error code
     * @hide
     */
    public synchronized VROverlayError showPassThroughController(boolean enable) {
        // Stays OverlayUnavailable when there is no service manager or when the remote call
        // throws.
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }
        try {
            if (mServiceManager != null) {
                Bundle data = new Bundle();
                data.putInt("id", overlayId);
                data.putInt("action", VROverlayParameter.ACTION_SET_SHOW_PASSTHROUGH_CONTROLLER);
                // Sent as a boolean under "data", unlike the int values of the surface-size
                // request.
                data.putBoolean("data", enable);
                error = mServiceManager.setParameter(data);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }
        return error;
    }

    /**
     * Set pass through ray begin shift
     * @param shift  begin shift
     * @return error code
     * @hide
     */
    public synchronized VROverlayError setPassThroughRayBeginShift(float shift){
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }
        try {
            if (mServiceManager != null) {
                Bundle data = new Bundle();
                data.putInt("id", overlayId);
                data.putInt("action", VROverlayParameter.ACTION_SET_PASSTHROUGH_RAY_BEGIN_SHIFT);
                // The shift is sent as a float, with no range check made here.
                data.putFloat("data", shift);
                error =  mServiceManager.setParameter(data);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }
        return error;
    }

    /**
     * Unlock render delay
     * @param unlock true:unlock, false:lock
     * @return error code
     * @hide
     */
    public VROverlayError unlockRenderDelay(boolean unlock){
        // Same request shape and failure results as the other pass-through setters, with the flag
        // sent as a boolean; the bundle is logged before it is sent.
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }
        try {
            if (mServiceManager != null) {
                Bundle data = new Bundle();
                data.putInt("id", overlayId);
                data.putInt("action", VROverlayParameter.ACTION_SET_UNLOCK_RENDER_DELAY);
                data.putBoolean("data", unlock);
                Log.d(TAG, "unlockRenderDelay() bundle = " + data);
                error = mServiceManager.setParameter(data);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "unlockRenderDelay() e = " + e);
        }
        return error;
    }
}
