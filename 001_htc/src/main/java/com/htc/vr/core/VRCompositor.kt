/*
 * Client-side handle to a remote compositor that registers one output surface at a time and any
 * number of layers over the IVRCompositor binder, and fetches a shared vsync buffer. Each remote
 * call catches only DeadObjectException, logging it or returning null, so other remote errors
 * still propagate to the caller.
 */
package com.htc.vr.core

import android.os.Binder
import android.os.DeadObjectException
import android.util.Log
import android.view.Surface
import com.htc.vr.core.jni.SharedMemory

class VRCompositor internal constructor(
        private val mBinder: IVRCompositor,
        val info: VRCompositorInfo
) {
    /**
     * One Binder token per instance identifies this client when the output surface is registered
     * and unregistered.
     */
    private val mToken = Binder()

    private var mOutputSurface: Surface? = null

    fun registerOutputSurface(surface: Surface, width: Int, height: Int) {
        // Registering again before unregistering throws IllegalStateException; the surface is
        // recorded before the remote call, so it stays recorded even if the remote is dead.
        check(mOutputSurface === null)
        mOutputSurface = surface

        try {
            mBinder.registerOutputSurface(mToken, surface, width, height)
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.registerOutputSurface: remote is dead")
        }
    }

    fun unregisterOutputSurface(surface: Surface) {
        // Passing a surface other than the registered one, or calling with none registered, throws
        // IllegalStateException.
        check(mOutputSurface == surface)
        mOutputSurface = null

        try {
            mBinder.unregisterOutputSurface(mToken)
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.unregisterOutputSurface: remote is dead")
        }
    }

    fun registerLayer(
            layer: IVRCompositorLayer,
            width: Int,
            height: Int,
            order: Int = 0,
            config: VRCompositorLayerConfig? = null
    ) {
        // A zero or negative size throws IllegalArgumentException before any remote call is made.
        require(width > 0)
        require(height > 0)

        try {
            mBinder.registerLayer(layer, width, height, order, config?.toBundle())
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.registerLayer: remote is dead")
        }
    }

    fun unregisterLayer(layer: IVRCompositorLayer) {
        try {
            mBinder.unregisterLayer(layer)
        } catch (e: DeadObjectException) {
            Log.w("VRCORE", "VRCompositor.unregisterLayer: remote is dead")
        }
    }

    fun getVsyncBuffer(): SharedMemory? {
        return try {
            // A dead remote yields null instead of a buffer.
            SharedMemory.from(mBinder.vsyncBuffer)
        } catch (e: DeadObjectException) {
            null
        }
    }
}
