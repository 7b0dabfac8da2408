/*
 * Implements ActivityDelegate with no behaviour of its own: every lifecycle, window and input hook
 * has an empty body, every Boolean hook returns false, both config lookups return null, and
 * supportExternalDisplay returns an already completed false. The class is open, so a subclass can
 * override only the hooks it needs and inherit the rest.
 */
package com.htc.vr.client

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.htc.vr.client.abi.ActivityDelegate
import java.util.concurrent.CompletableFuture

/**
 * No body reads its parameters, so the unused-parameter warning is suppressed for the whole class.
 */
@Suppress("UNUSED_PARAMETER")
open class DefaultActivityDelegate : ActivityDelegate {
    override fun onStop() {}
    override fun onDetachedFromWindow() {}
    /**
     * This onCreate overload, which takes a PersistableBundle, and the single-Bundle one are
     * separate overrides. Neither forwards to the other, so a subclass must override whichever one
     * is actually called.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}
    override fun onUserLeaveHint() {}
    /**
     * This key hook and the touch, trackball and generic-motion hooks all return false without
     * looking at the event.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean = false
    override fun resyncWindow() {}
    /**
     * The runnable is never invoked here, so the work it wraps does not run under this default.
     */
    override fun doVRStartActivity(runnable: Runnable) {}
    override fun postPause() {}
    override fun onStart() {}
    override fun onTrackballEvent(event: MotionEvent): Boolean = false
    override fun setVRPresentView(view: View) {}
    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean = false
    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean = false
    override fun onGenericMotionEvent(event: MotionEvent): Boolean = false
    override fun informStop() {}
    override fun onConfigurationChanged(newConfig: Configuration) {}
    /**
     * Because the future is already complete, callers that join or chain on it get false at once,
     * without blocking.
     */
    override fun supportExternalDisplay(): CompletableFuture<Boolean> {
        return CompletableFuture.completedFuture(false)
    }

    override fun onTrimMemory(level: Int) {}
    override fun onRestoreInstanceState(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
    }

    override fun setCustomContextSurfaceType(type: Int) {}
    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false
    override fun onNewIntent(intent: Intent) {}
    override fun onAttachedToWindow() {}
    override fun closeVrActivity() {}
    override fun dispatchKeyEvent(event: KeyEvent): Boolean = false
    /**
     * The SurfaceView is left untouched.
     */
    override fun hookSurface(surfaceView: SurfaceView) {}
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false
    override fun onUserInteraction() {}
    /**
     * Returns false for any requested orientation value.
     */
    override fun hookRequestedOrientation(requestedOrientation: Int): Boolean = false
    /**
     * Both config lookups return null for every key, null included, so callers must handle a
     * missing value.
     */
    override fun getConfigBundle(key: String?): Bundle? = null
    override fun onWindowFocusChanged(hasFocus: Boolean) {}
    override fun onCreate(savedInstanceState: Bundle?) {}
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = false
    override fun onDestroy() {}
    override fun onPause() {}
    override fun onLowMemory() {}
    override fun onRestart() {}
    override fun dispatchTrackballEvent(ev: MotionEvent): Boolean = false
    override fun onTouchEvent(event: MotionEvent): Boolean = false
    override fun getConfigData(key: String?): String? = null
    override fun onSaveInstanceState(
        outState: Bundle?,
        outPersistentState: PersistableBundle?
    ) {
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean = false
    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean = false
    override fun onSaveInstanceState(outState: Bundle?) {}
    override fun onBackPressed() {}
    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent): Boolean = false
    override fun onPostResume() {}
    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {}
    override fun onResume() {}
    override fun onPostCreate(savedInstanceState: Bundle?) {}
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {}
}
