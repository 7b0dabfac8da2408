/*
 * Ties the activity lifecycle to the delegate. Each lifecycle callback runs the Activity
 * superclass first and then the delegate, so the delegate sees the activity already in its new
 * state. onPause follows the delegate's onPause with onPostPause.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Activity of a VR app: owns one VRActivityDelegate and forwards its lifecycle, key and touch
 * calls to it.
 */
public class VRActivity extends Activity {
    private VRActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate exists only from this point, so every other forwarding method relies on
        // onCreate having run first; any earlier call would find mDelegate null.
        mDelegate = new VRActivityDelegate(this);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
        // onPostPause runs only after the delegate's onPause has returned, and both run within the
        // same Activity pause.
        mDelegate.onPostPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mDelegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mDelegate.onLowMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key down, key up and onTouchEvent return the delegate's answer directly; the superclass
        // handlers are never called for them.
        return mDelegate.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mDelegate.onKeyUp(keyCode, event);
    }

    /**
     * The delegate returns false to let normal dispatch continue.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits: when the delegate returns true, super.dispatchKeyEvent never runs
        // and the event goes no further.
        return mDelegate.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch uses the same pattern: a true from the delegate ends dispatch before the window's
        // views see the event.
        return mDelegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDelegate.onTouchEvent(event);
    }

    /**
     * Called back by the delegate. Closes through the delegate's fade-out path, which ends in the
     * platform's closeVrActivity.
     */
    public void closeVrActivity() {
        mDelegate.closeActivityInternal();
    }
}
