/*
 * Fans each lifecycle and config event out to the platform's service connectors in a fixed order:
 * config, miracast, system record, vr mode, then the overlay connector when a subclass has set it.
 * The list is rebuilt on every call, so a connector set after one event still receives the next;
 * the overlay connector must be in place before onCreate to receive that call. A few calls reach
 * one connector only. The rest pass straight to static natives, most of which other classes call
 * directly.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.htc.vr.sdk.overlay.VROverlayTrackerPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the WVR and SVR platforms. It drives the platform's service connectors through the
 * activity lifecycle, and holds the natives of the overlay, fade-out, cast and record features.
 * A subclass sets mConnector (the overlay connector) and tells it about resume itself.
 */
public abstract class VRPlatform implements VRPlatformInterface {
    private static final String TAG = "VRPlatform";

    /**
     * Set by the subclass; in this class it is only read by the onCreate log.
     */
    protected String mVRPlatformType;
    protected VRBaseServiceConnector mConnector;
    /**
     * Protected, unlike the other three fixed connectors, so subclasses can reach it directly.
     */
    protected VRConfigServiceConnector mConfigServiceConnector;

    private Activity mOwner;
    private VRMiracastConnector mMiracastConnector;
    private VRSystemRecordService mSystemRecordService;
    private VRVrModeService mVrModeService;

    public VRPlatform(Context context, VRActivityDecorator decorator) {
        // The cast throws ClassCastException when context is not an Activity, so a platform can
        // only be built from one.
        mOwner = (Activity) context;
        // The four fixed connectors share the same decorator and exist from construction, so
        // getConnectors never adds a null among them.
        mConfigServiceConnector = new VRConfigServiceConnector(decorator);
        mMiracastConnector = new VRMiracastConnector(decorator);
        mSystemRecordService = new VRSystemRecordService(decorator);
        mVrModeService = new VRVrModeService(decorator);
    }

    /**
     * The connectors in the order they are told; mConnector last, once the subclass has set it.
     */
    private List<VRBaseServiceConnector> getConnectors() {
        // A fresh list is built on each call, so it reflects mConnector as it is at the moment of
        // the call.
        List<VRBaseServiceConnector> connectors = new ArrayList<>();
        connectors.add(mConfigServiceConnector);
        connectors.add(mMiracastConnector);
        connectors.add(mSystemRecordService);
        connectors.add(mVrModeService);
        // With mConnector null the list has four entries; once it is set there are five, with the
        // overlay connector last.
        if (mConnector != null) {
            connectors.add(mConnector);
        }
        return connectors;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate " + mVRPlatformType);
        for (VRBaseServiceConnector connector : getConnectors()) {
            // Every connector receives the activity captured at construction.
            connector.onCreate(mOwner, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * mConnector is left out: the subclass resumes it after its own resume work.
     */
    @Override
    public void onResume() {
        for (VRBaseServiceConnector connector : getConnectors()) {
            // This is an identity check. When mConnector is null it is not in the list at all, so
            // all four fixed connectors resume.
            if (connector != mConnector) {
                connector.onVRActivityResume();
            }
        }
    }

    @Override
    public void onPause() {
        for (VRBaseServiceConnector connector : getConnectors()) {
            // Pause, unlike resume, reaches mConnector too, last in the same order as the rest.
            connector.onVRActivityPause();
        }
    }

    @Override
    public void onPostPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        for (VRBaseServiceConnector connector : getConnectors()) {
            // Destroy goes to every listed connector, including mConnector when it is set.
            connector.onDestroy();
        }
    }

    /**
     * Returns false, so this class never reports a touch, key dispatch or key down as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onConfigChanged(Bundle b) {
        for (VRBaseServiceConnector connector : getConnectors()) {
            // Every connector receives the same Bundle instance in list order, so a connector that
            // modifies it affects the ones after it.
            connector.onConfigChanged(b);
        }
    }

    @Override
    public void onOemBinderChanged(IBinder iBinder) {
        // Only the system record connector is told about the new binder.
        mSystemRecordService.onOemBinderChanged(iBinder);
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean passed) {
        for (VRBaseServiceConnector connector : getConnectors()) {
            // passed is forwarded unchanged to every connector, including mConnector when it is
            // set.
            connector.onVrEnvironmentVerifyCompleted(passed);
        }
    }

    /**
     * The client is ready to draw: each connector may now set up its surfaces.
     */
    public void triggerClientReady() {
        for (VRBaseServiceConnector connector : getConnectors()) {
            // This reaches mConnector too when it is set, last in the list.
            connector.triggerClientReady();
        }
    }

    @Override
    public void onOverlayDestroy() {
        // Nothing happens when no overlay connector is set.
        if (mConnector != null) {
            mConnector.releaseOverlaySurfaces();
        }
    }

    @Override
    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback) {
        // Callbacks go only to the miracast connector created in the constructor.
        mMiracastConnector.registerCallback(callback);
    }

    @Override
    public void setHUDOutputData(final int[] input, final int[] id, final int length) {
        // Arguments pass to native code as given; length is not checked against the arrays here.
        nativeSetHUDOutputData(input, id, length);
    }

    @Override
    public void setHUDConfig(final int[] config) {
        nativeSetHUDConfig(config);
    }

    @Override
    public void setFadeOutEnable(int authorized) {
        // Instance form of setFadeOutEnableStatic, for callers that hold a VRPlatformInterface.
        setFadeOutEnableStatic(authorized);
    }

    /**
     * Fade-out duration in ms for the given kind of fade (1 start activity, 2 close activity).
     */
    public static int getFadeOutDuration(int type) {
        // Static, so the duration can be read without a platform instance. For example,
        // getFadeOutDuration(2) asks native code for the close-activity fade.
        return nativeGetFadeOutDuration(type);
    }

    public static void setFadeOutEnableStatic(int authorized) {
        nativeSetFadeOutEnable(authorized);
    }

    public static void setViewportOffset(float x, float y, boolean supportSvr) {
        // Static like the fade-out calls; supportSvr is passed to native code alongside the
        // offset.
        nativeSetViewportOffset(x, y, supportSvr);
    }

    // C library part
    private static native void nativeSetHUDOutputData(int[] input, int[] id, int length);
    /**
     * These private natives are reached only through the wrappers above. For example,
     * setFadeOutEnable(1) goes through setFadeOutEnableStatic to nativeSetFadeOutEnable(1).
     */
    private static native void nativeSetHUDConfig(int[] config);
    private static native int nativeGetFadeOutDuration(int type);
    private static native void nativeSetFadeOutEnable(int authorized);
    private static native void nativeSetViewportOffset(float x, float y, boolean supportSvr);

    /* Overlay, by context id (identity hash of the activity) and overlay id */
    public static native void nativeSetOverlayMSAA(int contextId, int msaa);
    /**
     * From here on the natives are public and are called by other classes directly, with no Java
     * wrapper or checks in this class.
     */
    public static native void nativeLoadingBitmap(int contextId, Bitmap bitmap);
    public static native int nativeGetRenderConfig(int contextId);
    public static native int nativeCreateOverlay(int contextId, int type);
    public static native int nativeRecreateOverlay(int contextId, int id, int type);
    public static native int nativeDestroyOverlay(int contextId, int id);
    public static native int nativeGetNextSerialNumber(int contextId, int id);
    public static native int nativeGetTotalCountInQueue(int contextId);
    public static native int nativeRemoveOverlaySerialNumber(int contextId, int id, int serialNumber);
    public static native int nativeWaitSetOverlay(int contextId, int id, Bitmap bitmap, int serialNumber);
    public static native int nativeSetOverlay(int contextId, int id, Bitmap bitmap);
    public static native int nativeSetOverlayColor(int contextId, int id, float red, float green, float blue);
    public static native float[] nativeGetOverlayColor(int contextId, int id);
    public static native int nativeSetOverlayAlpha(int contextId, int id, float alpha);
    public static native float nativeGetOverlayAlpha(int contextId, int id);
    public static native int nativeSetOverlayPose(int contextId, int id, double[] pose);
    public static native int nativeSetOverlayTransformAbsolute(int contextId, int id, double[] pose);
    public static native int nativeSetOverlayTransformTrackedDeviceRelative(int contextId, int id, double[] pose);
    public static native float[] nativeGetOverlayTransformTrackedDeviceRelative(int contextId, int id);
    public static native int nativeGetOverlayTransformType(int contextId, int id);
    public static native int nativeShowOverlay(int contextId, int id);
    public static native int nativeHideOverlay(int contextId, int id);
    public static native boolean nativeIsOverlayShow(int contextId, int id);
    /**
     * Unlike most of its neighbours, this call takes no context id.
     */
    public static native int nativeSetSystemOverlayDuration(int milliSeconds);
    public static native int nativeSetOverlayFocus(int contextId, boolean enable);
    public static native int nativeSetShadowAlpha(int contextId, float alpha);
    public static native int nativeSetOverlaySize(int contextId, int id, float size);
    public static native int nativeSetOverlayWidth(int contextId, int id, float width);
    public static native int nativeSetOverlayHeight(int contextId, int id, float height);
    /**
     * This also takes no context id, nor an overlay id.
     */
    public static native int nativeResetZeroPose();
    public static native int nativeSetShowShadow(int contextId, int id, boolean enable);
    public static native int nativeSetShowGaze(int contextId, int id, boolean enable);
    public static native float[] nativeGetClippingPlaneBoundary(int contextId);
    public static native int nativeSetOverlayFlags(int contextId, int id, int flags);
    public static native int nativeSetOverlayCrop(int contextId, int id, float[] crop);
    public static native int nativeSetPassThroughOverlayServiceStatus(int contextId, int id, int status);
    public static native int nativeSetShowPassThroughController(int contextId, boolean show);
    public static native int nativeSetPassThroughRayBeginShift(int contextId, float shift);
    public static native int nativeUnlockRenderDelay(int contextId, boolean unlock);
    public static native int nativeSetOverlayQuality(int contextId, int id, int quality);
    public static native int nativeSetTrackerPolicies(int contextId, int id, VROverlayTrackerPolicy[] policies);
    public static native int nativeEnableHeadCatchup(int contextId, int id, boolean headEnable, boolean controllerEnable);
    public static native int nativeSetHeadCatchupStartRadian(int contextId, int id, double radian);
    public static native int nativeSetHeadCatchupStopRadian(int contextId, int id, double radian);
    public static native int nativeSetHeadCatchupStartAccelerateRadian(int contextId, int id, double radian);
    public static native void nativeWaitTextureAvailable();
    public static native void nativeWaitOverlayTextureAvailable();
    public static native void nativeSetOverlayEGLImage(int contextId, int id, int texture, int width, int height, float[] pose, long timestamp);

    /* Screenshot, cast, virtual display */
    public static native boolean nativeTakeScreenshotAsync(int contextId, int viewType);
    public static native void nativeSetStreamingIcon(int contextId, Bitmap icon);
    /**
     * Cast configuration is passed as separate values, with no context id.
     */
    public static native void nativeCastSetupConfig(float fov0, float fov1, float fov2, float fov3, int width, int height, int fps);
    public static native int nativeVirtualDisplayAdd(Surface surface, int viewType, int option, int fps);
    public static native void nativeVirtualDisplayRemove(int displayId);
    public static native void nativeVirtualDisplayConfig(int displayId, int option, int fps);
    public static native void nativeOnCustomizeFeatures(int features);
    public static native boolean nativeCastStatus();
    public static native void nativeScreenshotSetConfig(float scaleMax);
}
