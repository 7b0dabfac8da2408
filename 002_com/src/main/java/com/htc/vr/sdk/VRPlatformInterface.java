/*
 * Declares the package-private contract for the platform layer behind a VR activity. It covers
 * touch and key dispatch, the full activity lifecycle including a post-pause step, configuration
 * and low-memory events, binder and environment-verification notifications, and overlay teardown.
 * It also carries setters for the presented view, the context surface type, HUD data and
 * configuration, and fade-out permission. Only classes in this package can implement it.
 */
package com.htc.vr.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

interface VRPlatformInterface {
    public boolean dispatchTouchEvent(MotionEvent ev);

    public boolean dispatchKeyEvent(KeyEvent event);

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public void closeVrActivity();

    /**
     * Gives the implementation a SurfaceView to attach to.
     */
    void hookSurface(SurfaceView view);

    public void setUsingRenderBaseActivity(boolean isRender);

    public void onCreate(Bundle savedInstanceState);

    public void onDestroy();

    public void onStart();

    public void onStop();

    public void onResume();

    public void onPause();

    public void onPostPause();

    public void onWindowFocusChanged(boolean hasWindowFocus);

    public void onConfigChanged(Bundle b);

    public void onLowMemory();

    public void onOemBinderChanged(IBinder iBinder);

    public void onVrEnvironmentVerifyCompleted(boolean passed);

    public void onOverlayDestroy();

    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback);

    /* setter */
    public void setPresentView(View view);

    public void setCustomContextSurfaceType(int type);

    /* HUD */
    public void setHUDOutputData(final int[] input, final int[] id, final int length);

    public void setHUDConfig(final int[] config);

    /* FadeOut */
    public void setFadeOutEnable(int authorized);
}
