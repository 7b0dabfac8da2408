package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Java side of the WVR renderer. It owns the activity's render surface: its holder callback
 * (VRSurfaceHolderCallback) starts the "VRThread" that runs the native main (nativeInit), and the
 * static state below is shared with that callback. The native side is paused and resumed with the
 * activity, once it has both the surface and the focus.
 */
public class RenderBase {
    private static final String TAG = "WVR_renderbase";

    public static final int NO_CUSTOM_CONTEXTSURFACE_TYPE = 0;
    public static final int UNITY_CUSTOM_CONTEXTSURFACE_TYPE = 1;
    public static final int UNREAL_CUSTOM_CONTEXTSURFACE_TYPE = 2;

    public static RenderBase mSingleton = null;
    public static Activity mActivity = null;
    public static boolean mIsSurfaceReady = false;
    public static boolean mIsInPause = false;
    public static boolean mIsPaused = false;
    public static boolean mHasFocus = true;
    public static boolean mExitCalledFromJava = false;
    /**
     * The thread that waits for the VR thread and handles its exit; null while none runs.
     */
    public static Thread mVRThread = null;

    private VRAndroidContext mVRContext;
    private int mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
    private FrameLayout mLayout = null;
    private View mPresentView = null;

    /**
     * Passes the mirror settings on to the native renderer.
     */
    public final VRMiracastConnector.Callback mCallback = new VRMiracastConnector.Callback() {
        @Override
        public void onGetMirrorScreenSettingFinish(VRMiracastConnector.MirrorScreenSetting setting) {
            nativeSetMirrorContent(setting.mirrorContentEnable, setting.mirrorContentFps);
        }
    };

    public RenderBase(Context context, VRAndroidContext vrAndroidContext) {
        mActivity = (Activity) context;
        mVRContext = vrAndroidContext;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");
        mSingleton = this;
        mIsSurfaceReady = false;
        mIsInPause = false;
        mIsPaused = false;
        mHasFocus = true;
        mExitCalledFromJava = false;
        mVRThread = null;

        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Native apps draw into this activity's own surface; custom surfaces are hooked later.
        mLayout = new FrameLayout(mActivity);
        if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            SurfaceView surfaceView = new SurfaceView(mActivity);
            hookNativeSurface(surfaceView);
            mLayout.addView(surfaceView);
        }
        if (mPresentView != null) {
            mLayout.addView(mPresentView);
        }
        mActivity.setContentView(mLayout);
    }

    public void onStart() {
        Log.v(TAG, "onStart()");
    }

    public void onResume() {
        Log.v(TAG, "onResume()");
        mIsInPause = false;
        handleResume();
    }

    public void onPause() {
        Log.v(TAG, "onPause()");
        mIsInPause = true;
        handlePause();
    }

    public void onStop() {
        Log.v(TAG, "onStop()");
    }

    /**
     * Ends the native main and waits for its thread. Returns true: the process is to be killed.
     */
    public boolean onDestroy() {
        Log.v(TAG, "onDestroy()");
        mExitCalledFromJava = true;
        Thread vrThread = mVRThread;
        if (vrThread != null) {
            nativeQuit();
            try {
                vrThread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "onDestroy() " + e);
            }
            mVRThread = null;
        }
        mSingleton = null;
        return true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged(): " + hasFocus);
        mHasFocus = hasFocus;
        if (hasFocus) {
            handleResume();
        }
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory()");
        nativeLowMemory();
    }

    public void closeVrActivity() {
        Log.v(TAG, "closeVrActivity()");
        mActivity.finish();
    }

    public void vrEnvironmentVerifyCompleted(boolean passed) {
        nativeVrEnvironmentVerifyCompleted(passed);
    }

    public void dispatchKeyEvent(KeyEvent event) {
        nativeKeyEvent(event.getAction(), event.getKeyCode());
    }

    public void triggerClientReady() {
        Log.v(TAG, "triggerClientReady()");
    }

    /**
     * The app's view, shown over the render surface.
     */
    public void setPresentView(View view) {
        if (mLayout != null) {
            if (mPresentView != null) {
                mLayout.removeView(mPresentView);
            }
            mLayout.addView(view);
        }
        mPresentView = view;
    }

    public int getCustomContextSurfaceType() {
        return mCustomContextSurfaceType;
    }

    public void setCustomContextSurfaceType(int type) {
        mCustomContextSurfaceType = type;
    }

    public void hookUnitySurface(SurfaceView surfaceView) {
        UnitySurfaceHolderCallback callback = new UnitySurfaceHolderCallback();
        callback.init(mVRContext);
        surfaceView.getHolder().addCallback(callback);
    }

    public void hookNativeSurface(SurfaceView surfaceView) {
        VRSurfaceHolderCallback callback = new VRSurfaceHolderCallback();
        callback.init(mActivity.getWindowManager().getDefaultDisplay(), mVRContext);
        surfaceView.getHolder().addCallback(callback);
    }

    /**
     * The arguments of the native main.
     */
    public String[] getArguments() {
        return new String[0];
    }

    public static void handlePause() {
        if (!mIsPaused && mIsSurfaceReady) {
            mIsPaused = true;
            nativePause();
        }
    }

    public static void handleResume() {
        if (mIsPaused && mIsSurfaceReady && mHasFocus) {
            mIsPaused = false;
            nativeResume();
        }
    }

    /**
     * The native main has returned: the activity ends unless Java asked for the exit.
     */
    public static void handleNativeExit() {
        mVRThread = null;
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    // C library part
    public static native int nativeInit(Object arguments);
    public static native void nativeSurfaceChanged();
    public static native void nativeSurfaceDestroyed();
    public static native void nativeResyncWindow();
    public static native boolean nativeMainRegistered();
    public static native void onNativeResize(int width, int height, int format, float rate);
    public static native void onNativeSurfaceChanged();
    public static native void onNativeSurfaceDestroyed();
    private static native void nativePause();
    private static native void nativeResume();
    private static native void nativeQuit();
    private static native void nativeLowMemory();
    private static native void nativeVrEnvironmentVerifyCompleted(boolean passed);
    private static native void nativeKeyEvent(int action, int keyCode);
    private static native void nativeSetMirrorContent(boolean enable, int fps);
}
