/*
 * Stand-in for the headset's display system: Android hands the activity's SurfaceView its surface
 * once the window is laid out, which Robolectric never does. ready(activity) tells the
 * surface's holder callbacks (created, then changed to the panel's size), as Android does; the
 * project's RenderBase then starts its render thread, whose native main (stubs/native/vr_jni.c)
 * tells the platform the client is ready; ready(activity) returns once it has.
 */
package com.htc.vr.core.server

import android.app.Activity
import android.graphics.PixelFormat
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.htc.vr.sdk.RenderBase
import org.robolectric.Shadows.shadowOf

object DisplaySurface {
    const val WIDTH = 2880
    const val HEIGHT = 1600

    private fun surfaceView(view: View): SurfaceView? = view as? SurfaceView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { surfaceView(g.getChildAt(it)) } }

    fun ready(activity: Activity) {
        val holder = shadowOf(surfaceView(activity.window.decorView) ?: return).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        holder.callbacks.forEach { it.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT) }
        // The render thread is up once its native main has registered (after triggerClientReady).
        repeat(250) { if (!RenderBase.nativeMainRegistered()) Thread.sleep(20) }
    }
}
