/*
 * Records calls on the VR platform interface until a VRPlatform is available, then forwards them.
 * Each lifecycle, surface, HUD and settings method wraps its call and arguments in a lambda and
 * passes it to defer. defer either queues that lambda or runs it at once, depending on mPlatform,
 * and execute sets mPlatform and drains the queue. The touch and key methods skip defer and return
 * false.
 */
package com.htc.vr.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stands in for the platform until the decorator connects: every call is queued, and
 * execute(VRPlatform) replays the queue in order on the real platform. Input events are not
 * queued (they are stale by then and the framework recycles them); they are reported unhandled.
 */
class DeferredVRPlatform implements VRPlatformInterface {
    /**
     * Queued calls in arrival order; they are read or changed only under this object's lock, and
     * the list is emptied once replayed.
     */
    private final List<Consumer<VRPlatform>> mCalls = new ArrayList<>();
    /**
     * Null until execute runs; from then on defer calls the platform directly instead of queueing.
     */
    private VRPlatform mPlatform = null;

    /**
     * Synchronized with execute, so a call made while the queue is being replayed waits for the
     * lock and then runs after all earlier calls.
     */
    private synchronized void defer(Consumer<VRPlatform> call) {
        if (mPlatform != null) {
            call.accept(mPlatform);
        } else {
            mCalls.add(call);
        }
    }

    /**
     * Replays the queued calls on the platform; later calls go straight to it.
     */
    public synchronized void execute(VRPlatform platform) {
        mPlatform = platform;
        for (Consumer<VRPlatform> call : mCalls) {
            // Each queued call runs on the thread that calls execute, not on the thread that first
            // made it.
            call.accept(platform);
        }
        // Cleared after the loop, so a second execute sets the new platform but replays nothing.
        mCalls.clear();
    }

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
    public void closeVrActivity() {
        defer(p -> p.closeVrActivity());
    }

    @Override
    public void hookSurface(SurfaceView view) {
        defer(p -> p.hookSurface(view));
    }

    @Override
    public void setUsingRenderBaseActivity(boolean isRender) {
        defer(p -> p.setUsingRenderBaseActivity(isRender));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Bundle is held by reference until the replay, so the platform's onCreate sees its
        // contents as they are at that time.
        defer(p -> p.onCreate(savedInstanceState));
    }

    @Override
    public void onDestroy() {
        defer(p -> p.onDestroy());
    }

    @Override
    public void onStart() {
        defer(p -> p.onStart());
    }

    @Override
    public void onStop() {
        defer(p -> p.onStop());
    }

    @Override
    public void onResume() {
        defer(p -> p.onResume());
    }

    @Override
    public void onPause() {
        defer(p -> p.onPause());
    }

    @Override
    public void onPostPause() {
        defer(p -> p.onPostPause());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        defer(p -> p.onWindowFocusChanged(hasWindowFocus));
    }

    @Override
    public void onConfigChanged(Bundle b) {
        defer(p -> p.onConfigChanged(b));
    }

    @Override
    public void onLowMemory() {
        defer(p -> p.onLowMemory());
    }

    @Override
    public void onOemBinderChanged(IBinder iBinder) {
        defer(p -> p.onOemBinderChanged(iBinder));
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean passed) {
        defer(p -> p.onVrEnvironmentVerifyCompleted(passed));
    }

    @Override
    public void onOverlayDestroy() {
        defer(p -> p.onOverlayDestroy());
    }

    @Override
    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback) {
        defer(p -> p.registerMirrorScreenSettingCallback(callback));
    }

    @Override
    public void setPresentView(View view) {
        defer(p -> p.setPresentView(view));
    }

    @Override
    public void setCustomContextSurfaceType(int type) {
        defer(p -> p.setCustomContextSurfaceType(type));
    }

    @Override
    public void setHUDOutputData(final int[] input, final int[] id, final int length) {
        // The lambda captures the array references, not copies, so any changes made to input or id
        // before the replay are what the platform receives.
        defer(p -> p.setHUDOutputData(input, id, length));
    }

    @Override
    public void setHUDConfig(final int[] config) {
        defer(p -> p.setHUDConfig(config));
    }

    @Override
    public void setFadeOutEnable(int authorized) {
        defer(p -> p.setFadeOutEnable(authorized));
    }
}
