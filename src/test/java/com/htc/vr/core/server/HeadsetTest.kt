/*
 * Binds a VRClient to the runtime and checks the HMD pose, display IPD updates, and controller
 * availability and poses that reach it. State set on the runtime's display state link arrives
 * through the registered listener once the main looper is idled. Controllers are acquired by
 * overlay, appear through the available listener after start and idle, and report their poses.
 */
package com.htc.vr.core.server

import android.os.Looper
import com.htc.vr.MotionTracking
import com.htc.vr.client.IVRController
import com.htc.vr.client.VRClient
import com.htc.vr.client.VRDisplay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HeadsetTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun hmdDisplayAndControllersComeFromTheRuntimeWithTheirPoses() {
        val app = RuntimeEnvironment.getApplication()
        val client = bindToRuntime(app)

        val hmd = client.hmdManager!!.acquireFirstAsync().get(5, TimeUnit.SECONDS)
        assertTrue(hmd.start())
        val head = MotionTracking()
        assertTrue(hmd.getMotionTracking(head))
        // The head pose read back has y = 1.6.
        assertEquals(1.6f, head.position!!.y)

        val ipds = mutableListOf<Float>()
        val display = client.displayManager!!.acquireFirstAsync().get(5, TimeUnit.SECONDS)!!
        assertTrue(display.register(object : VRDisplay.Listener {
            override fun onIpdChange(ipd: Float) { ipds.add(ipd) }
            override fun onManualFocusChange() {}
            override fun onAbnormal() {}
        }))
        // Setting ipd on the runtime's display state link reaches the client only after the main
        // looper runs.
        VRRuntime.clientService.display.stateLink["ipd"] = 0.065f
        idle()
        assertEquals(0.065f, display.ipd)

        // The acquisition needs the main looper to run, so the looper is idled before the future
        // is waited on.
        val pendingProvider = client.controllerManager!!.acquireAsyncByOverlay()
        idle()
        val provider = pendingProvider.get(5, TimeUnit.SECONDS)!!
        val available = mutableListOf<IVRController>()
        val listener = object : IVRController.OnAvailableListener {
            override fun onAvailable(controller: IVRController) { available.add(controller) }
            override fun onUnavailable(controller: IVRController) {}
        }
        // Both listener arguments take the same object, so every availability event lands in one
        // list.
        provider.setAvailableListener(listener, listener)
        assertTrue(provider.start())
        idle()
        // Two controllers become available after start.
        assertEquals(2, available.size)
        val left = MotionTracking()
        assertTrue(provider.left!!.getMotionTracking(left))
        // The left controller's pose has x = -0.2.
        assertEquals(-0.2f, left.position!!.x)
        client.close()
    }
}
