/*
 * Wraps a native object, created in init through its handle, and attaches an AR device module and
 * a scene module to it. If any step of that setup throws, the native object is destroyed before
 * the error is rethrown. makeCurrent and close forward to native code with the same handle. The
 * compositor and compositorSurfaceRecord setters keep the surface registered with the compositor
 * whenever both are set, in either order of assignment. doubleWideRenderer is pushed to native
 * code on every set, while the manager fields are only stored here.
 */
package com.htc.vr.sdk

import android.content.Context
import android.view.Surface

import androidx.lifecycle.Lifecycle

import com.htc.vr.client.VRClient
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.VRAssetManager
import com.htc.vr.core.VRClientConfiguration
import com.htc.vr.core.VRCompositor
import com.htc.vr.core.VRCompositorManager

/**
 * Owns the native object behind mNativeHandle from construction until close is called.
 */
class VRAndroidContext(
    val clientConfiguration: VRClientConfiguration,
    vrClient: VRClient?,
    lifecycle: Lifecycle?,
    context: Context,
) : AutoCloseable {

    /**
     * Holds the surface with the width and height that are passed to registerOutputSurface.
     */
    data class SurfaceRecord(
        val surface: Surface,
        val width: Int,
        val height: Int,
    )

    /**
     * Value returned by nativeCreate and passed to every native method of this class.
     */
    private val mNativeHandle: Long
    val arDeviceModule: ARDeviceModule
    val sceneModule: SceneModule

    init {
        // Created first so that both modules below can be attached to it; the split rendering mode
        // is fixed at creation.
        mNativeHandle = nativeCreate(clientConfiguration.splitRenderingMode)
        try {
            // ARDeviceModule takes the nullable vrClient as it is, unlike SceneModule below.
            arDeviceModule = ARDeviceModule(vrClient).also {
                nativeSetARDeviceModule(mNativeHandle, it)
            }
            // vrClient must be non-null here, or this throws NullPointerException; the native
            // object made above is then destroyed before the error goes on.
            sceneModule = SceneModule(vrClient!!, lifecycle, context).also {
                nativeSetSceneModule(mNativeHandle, it)
            }
        } catch (e: Throwable) {
            // Catching Throwable covers the NullPointerException above as well as errors from the
            // native setters.
            nativeDestroy(mNativeHandle)
            throw e
        }
    }

    fun makeCurrent() {
        nativeMakeCurrent(mNativeHandle)
    }

    override fun close() {
        nativeDestroy(mNativeHandle)
    }

    var assetManager: VRAssetManager? = null

    var cameraManager: IVRCameraManager? = null

    var dexManager: DexManager? = null

    var compositorManager: VRCompositorManager? = null

    // Moves the output surface registration from the old record to the new one
    var compositorSurfaceRecord: SurfaceRecord? = null
        set(value) {
            // With no compositor only the record is stored, and the compositor setter registers it
            // later.
            compositor?.let { compositor ->
                field?.let { surfaceRecord ->
                    compositor.unregisterOutputSurface(surfaceRecord.surface)
                }
                value?.let { surfaceRecord ->
                    compositor.registerOutputSurface(surfaceRecord.surface, surfaceRecord.width, surfaceRecord.height)
                }
            }
            // Assigned last so that field still holds the old record while it is unregistered.
            field = value
        }

    // Moves the output surface registration from the old compositor to the new one
    var compositor: VRCompositor? = null
        set(value) {
            // With no surface record only the compositor is stored, and the record setter
            // registers the surface later.
            compositorSurfaceRecord?.let { surfaceRecord ->
                field?.let { compositor ->
                    compositor.unregisterOutputSurface(surfaceRecord.surface)
                }
                value?.let { compositor ->
                    compositor.registerOutputSurface(surfaceRecord.surface, surfaceRecord.width, surfaceRecord.height)
                }
            }
            // Assigned last so that field still holds the old compositor while it is unregistered.
            field = value
        }

    var doubleWideRenderer: DoubleWideRenderer? = null
        set(value) {
            field = value
            // Null is forwarded too, so clearing the property reaches the native side.
            nativeSetRenderer(mNativeHandle, value)
        }

    /**
     * JNI entry points, and each one after nativeCreate takes the handle it returned.
     */
    private external fun nativeCreate(splitRenderingMode: Int): Long
    private external fun nativeDestroy(nativeHandle: Long)
    private external fun nativeMakeCurrent(nativeHandle: Long)
    private external fun nativeSetARDeviceModule(nativeHandle: Long, module: ARDeviceModule)
    private external fun nativeSetSceneModule(nativeHandle: Long, module: SceneModule)
    private external fun nativeSetRenderer(nativeHandle: Long, renderer: DoubleWideRenderer?)
}
