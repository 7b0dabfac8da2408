/*
 * Hosts a native VR app inside Android's NativeActivity and feeds each lifecycle step to four
 * helpers: an activity decorator, an overlay service connector, a display vsync helper and a
 * camera service. Each callback calls the helpers first and the superclass last. onCreate sets up
 * the helpers and immersive full-screen mode. onResume and onPause toggle the native client-active
 * flag and start or stop vsync and camera work. onDestroy cleans the camera and vsync helpers and
 * drops them. The static block loads the two native libraries when the class loads, before any
 * instance exists.
 */
package com.htc.vr.sdk;

import android.app.NativeActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class VRNativeActivity extends NativeActivity {

    private static final String TAG = "VRNativeActivity";

    private VRCameraService mVRCameraService = null;
    /**
     * The decorator receives the create, start, stop, resume, pause and destroy callbacks, each
     * before the superclass handles them.
     */
    private VRActivityDecorator mDecorator = new VRActivityComplexDecorator(this);
    private VRBaseServiceConnector mConnector = new VROverlayServiceManagerDecorator() ;
    private VRDispVsync mVRDispVsync = new VRDispVsync(this);

    public VRNativeActivity() {
        mVRCameraService = new VRCameraService(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All helpers are set up before super.onCreate, so they exist before NativeActivity begins
        // its own native startup.
        mDecorator.onCreate(savedInstanceState);
        mConnector.onCreate(this, savedInstanceState);
        mVRDispVsync.init();
        setImmersiveSticky();
        View decorView = getWindow().getDecorView();
        // Re-applies the immersive flags on every system UI visibility change, so bars that
        // reappear are hidden again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setImmersiveSticky();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        mDecorator.onDestroy();
        mConnector.onDestroy();
        // Each helper is cleaned once and its field set to null after cleanup; the null checks
        // skip cleanup for a field that is already null.
        if ( null != mVRCameraService) {
            Log.d(TAG, "VRNativeActivity clean VRCameraServiceNative");
            mVRCameraService.clean();
            mVRCameraService = null;
        }
        if ( null != mVRDispVsync) {
            Log.d(TAG, "VRActivity clean VRDispVsyncNative");
            mVRDispVsync.clean();
            mVRDispVsync = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        mDecorator.onStart();
        super.onStart();
    }
    @Override
    protected void onStop() {
        mDecorator.onStop();
        super.onStop();
    }
    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");
        // Mirror of onResume: the client is marked inactive first, then the connector, decorator,
        // vsync and camera are paused.
        setClientActive(false);
        mConnector.onVRActivityPause();
        mDecorator.onPause();
        mVRDispVsync.stopinvalOnVsync();
        mVRCameraService.onPause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");
        // The native client is marked active before the helpers resume, the reverse of the order
        // in onPause.
        setClientActive(true);
        mDecorator.onResume();
        mConnector.onVRActivityResume();
        mVRDispVsync.startinvalOnVsync();
        setImmersiveSticky();
        mVRCameraService.onResume();
        super.onResume();
    }

    /**
     * Hides the status and navigation bars and lays the content out behind them. With the sticky
     * immersive flag, a swipe shows the bars only for a while before they hide again.
     */
    void setImmersiveSticky() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Implemented in native code, so one of the libraries loaded in the static block must provide
     * it before onPause or onResume first runs.
     */
    public native void setClientActive(boolean active);

    static {
        // Both libraries load in this order when the class is first loaded.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_runtime");
    }
}
