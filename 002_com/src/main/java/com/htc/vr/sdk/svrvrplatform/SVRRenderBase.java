/*
 * Connects a host Activity's lifecycle to a native renderer. The host forwards its lifecycle calls
 * here. onCreate builds a FrameLayout content view whose SurfaceView reports each surface change
 * to native code, and onResume and onPause go straight to native resume and pause. The mode and
 * surface-type setters take effect only when called before onCreate, which reads them once.
 * mRenderThread is the state shared by startRender and onDestroy, and it is non-null while a
 * render thread runs or has not yet been joined.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.vr.sdk.RenderBase;

/**
 * Java side of the SVR renderer. The native render loop runs on its own "SVRThread" from
 * startRender() until onDestroy, drawing into the hooked surface; it is paused and resumed with
 * the activity.
 */
public class SVRRenderBase {
    private static final String TAG = "SVR_renderbase";

    private Activity mActivity;
    /**
     * When false, onCreate returns at once and the host supplies its own content view and surface
     * hook.
     */
    private boolean mUsingRenderBaseActivity = true;
    /**
     * Only NO_CUSTOM_CONTEXTSURFACE_TYPE makes onCreate create and hook its own SurfaceView; any
     * other value leaves the surface to the host, for example through hookUnitySurface.
     */
    private int mCustomContextSurfaceType = RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE;
    private FrameLayout mLayout = null;
    private View mPresentView = null;
    private Thread mRenderThread = null;

    /**
     * Both hook methods share this callback. Native code gets a surface only from surfaceChanged,
     * which follows creation and every resize, and it gets null once the surface is destroyed.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.v(TAG, "surfaceChanged() " + width + "x" + height);
            nativeSetSurface(holder.getSurface());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(TAG, "surfaceDestroyed()");
            nativeSetSurface(null);
        }
    };

    public SVRRenderBase(Context context) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (!mUsingRenderBaseActivity) {
            return;
        }
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLayout = new FrameLayout(mActivity);
        if (mCustomContextSurfaceType == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            SurfaceView surfaceView = new SurfaceView(mActivity);
            hookNativeSurface(surfaceView);
            mLayout.addView(surfaceView);
        }
        // It is added after the SurfaceView so it sits above it in the FrameLayout's drawing
        // order.
        if (mPresentView != null) {
            mLayout.addView(mPresentView);
        }
        mActivity.setContentView(mLayout);
    }

    public void onStart() {
    }

    public void onResume() {
        nativeResume();
    }

    public void onPause() {
        nativePause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (mRenderThread != null) {
            // This tells the native loop to return, and join then waits for SVRThread to end. The
            // field is cleared even if the wait is interrupted, so a later startRender starts a
            // new thread.
            nativeStopRender();
            try {
                mRenderThread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "onDestroy() " + e);
            }
            mRenderThread = null;
        }
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory()");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged(): " + hasFocus);
    }

    public int getCustomContextSurfaceType() {
        return mCustomContextSurfaceType;
    }

    public void setCustomContextSurfaceType(int type) {
        mCustomContextSurfaceType = type;
    }

    /**
     * Starts the native render loop once; it returns when nativeStopRender is called.
     */
    public synchronized void startRender() {
        if (mRenderThread != null) {
            return;
        }
        mRenderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                nativeStartRender();
            }
        }, "SVRThread");
        mRenderThread.start();
    }

    public void triggerClientReady() {
        Log.v(TAG, "triggerClientReady()");
    }

    public void setPresentView(View view) {
        // Before onCreate the view is only stored, and onCreate adds it; afterwards the old view
        // is swapped for the new one in the live layout.
        if (mLayout != null) {
            if (mPresentView != null) {
                mLayout.removeView(mPresentView);
            }
            mLayout.addView(view);
        }
        mPresentView = view;
    }

    public void setUsingRenderBaseActivity(boolean usingRenderBaseActivity) {
        mUsingRenderBaseActivity = usingRenderBaseActivity;
    }

    /**
     * Same as hookNativeSurface: it attaches the shared callback to the given view's holder.
     */
    public void hookUnitySurface(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(mSurfaceCallback);
    }

    public void hookNativeSurface(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(mSurfaceCallback);
    }

    // C library part
    private static native void nativeSetSurface(Surface surface);
    private static native void nativeStartRender();
    private static native void nativeStopRender();
    private static native void nativePause();
    private static native void nativeResume();
}
