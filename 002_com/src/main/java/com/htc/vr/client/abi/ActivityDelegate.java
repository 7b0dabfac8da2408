/*
 * Declares the calls through which a module receives everything its host activity does: the
 * Activity lifecycle, window, configuration and memory callbacks, key, touch, trackball and
 * generic motion events, and VR hooks for the present view, surface type, orientation, config
 * lookup and starting activities. ClientModule.createActivityDelegate creates one implementation
 * per host activity.
 */
package com.htc.vr.client.abi;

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

import java.util.concurrent.CompletableFuture;

/**
 * What the host activity forwards to the module: its lifecycle, its input events and the VR hooks.
 */
public interface ActivityDelegate {
    void onCreate(Bundle savedInstanceState);

    /**
     * The persistable-state overload of onCreate; onPostCreate, onSaveInstanceState and
     * onRestoreInstanceState also come in this Bundle-only and PersistableBundle pair.
     */
    void onCreate(Bundle savedInstanceState, PersistableBundle persistentState);

    void onPostCreate(Bundle savedInstanceState);

    void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState);

    void onStart();

    void onRestart();

    void onResume();

    void onPostResume();

    void onPause();

    void postPause();

    void onStop();

    void informStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState);

    void onUserLeaveHint();

    void onUserInteraction();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onWindowFocusChanged(boolean hasFocus);

    void onWindowAttributesChanged(WindowManager.LayoutParams params);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onKeyShortcut(int keyCode, KeyEvent event);

    boolean onTouchEvent(MotionEvent event);

    boolean onTrackballEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean dispatchTrackballEvent(MotionEvent ev);

    boolean dispatchGenericMotionEvent(MotionEvent ev);

    boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);

    /**
     * Answers asynchronously: the host learns whether an external display is supported only when
     * the future completes.
     */
    CompletableFuture<Boolean> supportExternalDisplay();

    /**
     * Config values are looked up by key, either as a string here or as a Bundle through
     * getConfigBundle.
     */
    String getConfigData(String key);

    Bundle getConfigBundle(String key);

    void setVRPresentView(View view);

    void setCustomContextSurfaceType(int type);

    boolean hookRequestedOrientation(int requestedOrientation);

    void hookSurface(SurfaceView surfaceView);

    /**
     * The start step arrives as a Runnable rather than an Intent, so running it is left to the
     * implementation.
     */
    void doVRStartActivity(Runnable runnable);

    void resyncWindow();

    void closeVrActivity();
}
