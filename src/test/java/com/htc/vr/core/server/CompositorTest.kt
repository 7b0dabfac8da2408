/*
 * Registers a compositor with the runtime's compositor manager that records the layers clients
 * register and drop, then starts RRClient with the remote compositor enabled. It checks that the
 * activity registers a single layer twice the given width, whose shared memory holds a pose ring
 * of three elements as section 0. It also checks that pausing the activity unregisters the layer.
 */
package com.htc.vr.core.server

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Size
import android.view.Surface
import com.htc.vive.rrclient.RRClient
import com.htc.vr.core.IVRCompositor
import com.htc.vr.core.IVRCompositorLayer
import com.htc.vr.core.VRClientConfiguration
import com.htc.vr.core.VRCompositorInfo
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.shm.VsyncBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callConstructor
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CompositorTest {
    @Test
    fun theRuntimesCompositorGetsTheClientsDoubleWideLayerWhileItIsResumed() {
        val app = RuntimeEnvironment.getApplication()
        installRuntimeForRRClient(app)
        // Set before the activity starts, so that the client takes the remote compositor path.
        VRRuntime.clientConfiguration = VRClientConfiguration(useRemoteCompositor = true)
        // The platform's native class init gives EGL14 its EGL_NO_* handles; Robolectric skips it.
        for ((name, cls) in listOf("EGL_NO_DISPLAY" to EGLDisplay::class.java, "EGL_NO_CONTEXT" to EGLContext::class.java, "EGL_NO_SURFACE" to EGLSurface::class.java)) {
            // Each handle is made by reflection through its long constructor and stored in EGL14's
            // static field.
            setStaticField(EGL14::class.java, name, callConstructor(cls, from(Long::class.javaPrimitiveType, 0L)))
        }
        // Keyed by layer, so unregisterLayer removes exactly what registerLayer added.
        val layers = mutableMapOf<IVRCompositorLayer, Size>()
        val vsync = VsyncBuffer.create()
        // Two 1440×1600 sizes. The layer the test expects, 2880×1600, is 1440 doubled in width.
        val info = VRCompositorInfo(Size(1440, 1600), Size(1440, 1600), 3).toBundle()
        VRRuntime.vrService.compositorManager.registerCompositor(object : IVRCompositor.Stub() {
            override fun getInfo(): Bundle = info
            // The vsync region goes out as a Bundle, which SharedMemory.from can turn back into a
            // region.
            override fun getVsyncBuffer(): Bundle = vsync.sharedMemory.toBundle()
            override fun registerLayer(layer: IVRCompositorLayer, width: Int, height: Int, order: Int, config: Bundle?) { layers[layer] = Size(width, height) }
            override fun registerOutputSurface(token: IBinder?, surface: Surface?, width: Int, height: Int) {}
            override fun unregisterLayer(layer: IVRCompositorLayer) { layers.remove(layer) }
            override fun unregisterOutputSurface(token: IBinder?) {}
        }, info)

        val controller = Robolectric.buildActivity(RRClient::class.java).setup()
        // 100 ms of looper time lets the activity's startup and layer registration complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // single() requires exactly one registered layer.
        val (layer, size) = layers.entries.single()
        assertEquals(Size(2880, 1600), size)
        // The layer's shared memory arrives as a Bundle and is opened as a region. Section 0 of
        // its layout is the pose ring.
        val poses = SharedBuffer.parse(SharedMemory.from(layer.sharedMemory).mapReadOnly())!!.section(0)
        assertEquals(3, LockFreeRingBuffer.parse(poses)!!.elementCount)

        // Pausing alone is expected to unregister the layer. idle runs the work this posts.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(layers.isEmpty())
    }
}
