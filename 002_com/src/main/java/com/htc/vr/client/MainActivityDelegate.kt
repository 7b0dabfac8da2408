/*
 * Adapts the client's activity-delegate interface onto one VRActivityDelegate. Lifecycle
 * callbacks, key and touch events, config queries and surface or window hooks are passed straight
 * to mVR. Boolean results come back unchanged, so the host activity can tell whether an event was
 * consumed. onBackPressed is the only override that does not reach mVR. mVR learns of the
 * activity's state only through these forwards, so it keeps in step only if the host calls each of
 * them.
 */
package com.htc.vr.client

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import com.htc.vr.sdk.VRActivityDelegate
import java.util.concurrent.CompletableFuture

class MainActivityDelegate(module: MainClientModule, private val mActivity: Activity) : DefaultActivityDelegate() {
    /**
     * Built once per delegate from the wrapped activity and the host version code read from
     * module.config; every later call reuses this instance.
     */
    private val mVR = VRActivityDelegate(mActivity, module.config.hostVersionCode)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The render-base flag is set before mVR.onCreate runs, so creation already sees it.
        mVR.setUsingRenderBaseActivity(true)
        mVR.onCreate(savedInstanceState)
    }

    override fun onStart() {
        mVR.onStart()
    }

    override fun onResume() {
        mVR.onResume()
    }

    override fun onPause() {
        mVR.onPause()
    }

    /**
     * postPause is forwarded under the SDK's name, onPostPause.
     */
    override fun postPause() {
        mVR.onPostPause()
    }

    override fun onStop() {
        mVR.onStop()
    }

    override fun onDestroy() {
        mVR.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        mVR.onWindowFocusChanged(hasFocus)
    }

    override fun onLowMemory() {
        mVR.onLowMemory()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        mVR.onConfigurationChanged(newConfig)
    }

    /**
     * Back presses are not forwarded to mVR; the wrapped activity is finished directly.
     */
    override fun onBackPressed() {
        mActivity.finish()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return mVR.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return mVR.onKeyDown(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return mVR.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return mVR.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mVR.onTouchEvent(event)
    }

    override fun getConfigData(key: String?): String? {
        return mVR.getConfigData(key)
    }

    override fun getConfigBundle(key: String?): Bundle? {
        return mVR.getConfigBundle(key)
    }

    /**
     * The future comes straight from mVR; this class never completes it, and callers wait on it or
     * chain from it.
     */
    override fun supportExternalDisplay(): CompletableFuture<Boolean> {
        return mVR.supportExternalDisplay()
    }

    override fun setVRPresentView(view: View) {
        mVR.setVRPresentView(view)
    }

    override fun setCustomContextSurfaceType(type: Int) {
        mVR.setCustomContextSurfaceType(type)
    }

    override fun hookRequestedOrientation(requestedOrientation: Int): Boolean {
        return mVR.hookRequestedOrientation(requestedOrientation)
    }

    override fun informStop() {
        mVR.informStop()
    }

    override fun resyncWindow() {
        mVR.resyncWindow()
    }

    override fun hookSurface(surfaceView: SurfaceView) {
        mVR.hookSurface(surfaceView)
    }

    override fun doVRStartActivity(runnable: Runnable) {
        mVR.doVRStartActivity(runnable)
    }

    /**
     * This maps to the SDK's closeActivityInternal rather than to a method with the same name.
     */
    override fun closeVrActivity() {
        mVR.closeActivityInternal()
    }
}
