/*
 * Forwards Activity lifecycle, input, window and configuration callbacks to an ActivityDelegate
 * that comes from the dynamically loaded client module. createDelegate obtains that delegate once
 * per instance, through the shared ClientModuleLoader. Only the two onCreate overloads,
 * onWindowAttributesChanged and setCustomContextSurfaceType create it. Every other method assumes
 * it already exists, and throws NullPointerException if called before one of those four. Each
 * boolean or value result is whatever the module's delegate returns.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.htc.vr.client.abi.ActivityDelegate;
import com.htc.vr.client.abi.ClientModule;

import java.util.concurrent.CompletableFuture;

public final class VRActivityDelegate {
    private String TAG = "VRActivityDelegate";

    private Activity mActivity;
    private ActivityDelegate mDelegate;

    public VRActivityDelegate(Activity activity) {
        mActivity = activity;
    }

    private void createDelegate() {
        // Keeps the delegate to one per wrapper instance, so repeated onCreate or window-attribute
        // calls do not load the module again.
        if(mDelegate != null) {
            return;
        }

        final String pkgName = mActivity.getPackageName();
        Logger.version("(client host)   " + pkgName + ": " + "5.1.1-u04");

        // On first use this may copy the module from assets, build a class loader and start the
        // module, all on the calling thread. Any failure arrives as a RuntimeException.
        ClientModuleLoader loader = ClientModuleLoader.getInstance(mActivity);
        ClientModule cm = loader.load();
        Logger.version("(client module) " + pkgName + ": " + cm.getVersionName());

        // The delegate is bound to this Activity, so each Activity needs its own
        // VRActivityDelegate.
        mDelegate = cm.createActivityDelegate(mActivity);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // The return value tells the caller whether the module consumed the event.
        return mDelegate.dispatchGenericMotionEvent(ev);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDelegate.dispatchKeyEvent(event);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return mDelegate.dispatchKeyShortcutEvent(event);
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return mDelegate.dispatchPopulateAccessibilityEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mDelegate.dispatchTouchEvent(ev);
    }

    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return mDelegate.dispatchTrackballEvent(ev);
    }

    public void onAttachedToWindow() {
        mDelegate.onAttachedToWindow();
    }

    public void onBackPressed() {
        mDelegate.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mDelegate.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // createDelegate must run first, because this is normally the earliest lifecycle call that
        // needs the delegate.
        createDelegate();
        mDelegate.onCreate(savedInstanceState, persistentState);
    }

    public void onDetachedFromWindow() {
        mDelegate.onDetachedFromWindow();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mDelegate.onGenericMotionEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mDelegate.onKeyDown(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mDelegate.onKeyLongPress(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mDelegate.onKeyUp(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return mDelegate.onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return mDelegate.onKeyShortcut(keyCode, event);
    }

    public void onLowMemory() {
        mDelegate.onLowMemory();
    }

    /**
     * This overload, like the other PersistableBundle variants, reaches the module only after one
     * of the creating methods has run.
     */
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        mDelegate.onPostCreate(savedInstanceState, persistentState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        mDelegate.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        mDelegate.onSaveInstanceState(outState, outPersistentState);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDelegate.onTouchEvent(event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return mDelegate.onTrackballEvent(event);
    }

    public void onTrimMemory(int level) {
        mDelegate.onTrimMemory(level);
    }

    public void onUserInteraction() {
        mDelegate.onUserInteraction();
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // Creates the delegate lazily, so this call also works when it arrives before onCreate.
        createDelegate();
        mDelegate.onWindowAttributesChanged(params);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        mDelegate.onWindowFocusChanged(hasFocus);
    }

    public void onCreate(Bundle savedInstanceState) {
        // createDelegate must come before the forwarded call, because the delegate is null until
        // then.
        createDelegate();
        mDelegate.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        // After this the delegate is still kept, so later calls on this wrapper still reach the
        // same module delegate.
        mDelegate.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        mDelegate.onNewIntent(intent);
    }

    public void onPause() {
        mDelegate.onPause();
    }

    public void onPostCreate(Bundle savedInstanceState) {
        mDelegate.onPostCreate(savedInstanceState);
    }

    public void onPostResume() {
        mDelegate.onPostResume();
    }

    public void onRestart() {
        mDelegate.onRestart();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mDelegate.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        mDelegate.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        mDelegate.onSaveInstanceState(outState);
    }

    public void onStart() {
        mDelegate.onStart();
    }

    public void onStop() {
        mDelegate.onStop();
    }

    public void onUserLeaveHint() {
        mDelegate.onUserLeaveHint();
    }

    public void postPause() {
        mDelegate.postPause();
    }

    public String getConfigData(String key) {
        // Configuration lookups are answered by the module, so keys and their values depend on the
        // loaded module version.
        return mDelegate.getConfigData(key);
    }

    public Bundle getConfigBundle(String key) {
        return mDelegate.getConfigBundle(key);
    }

    public CompletableFuture<Boolean> supportExternalDisplay() {
        // The caller receives the module's future and must wait on or chain it to get the answer.
        return mDelegate.supportExternalDisplay();
    }

    public void setVRPresentView(View view) {
        mDelegate.setVRPresentView(view);
    }

    public void setCustomContextSurfaceType(int surfaceType) {
        // Also creates the delegate, so the surface type can be set before onCreate forwards to
        // the module.
        createDelegate();
        mDelegate.setCustomContextSurfaceType(surfaceType);
    }

    public boolean hookRequestedOrientation(int orientation) {
        // The caller acts on the boolean the module returns.
        return mDelegate.hookRequestedOrientation(orientation);
    }

    public void informStop() {
        mDelegate.informStop();
    }

    public void resyncWindow() {
        mDelegate.resyncWindow();
    }

    public void hookSurface(SurfaceView sModuleView) {
        mDelegate.hookSurface(sModuleView);
    }

    public void doVRStartActivity(Runnable action) {
        // The module decides when, and on which thread, the given action runs.
        mDelegate.doVRStartActivity(action);
    }

    public void closeVrActivity() {
        mDelegate.closeVrActivity();
    }
}
