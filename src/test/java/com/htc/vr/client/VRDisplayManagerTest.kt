/*
 * Gives the client an IVRDisplayManager that serves a fixed display configuration and distortion
 * mesh as bundles. It then checks that the display acquired through it, once registered, returns
 * both equal to the originals.
 */
package com.htc.vr.client

import android.os.Bundle
import android.os.IBinder
import com.htc.vr.DisplayConfigure
import com.htc.vr.DistortionMesh
import com.htc.vr.MeshData
import com.htc.vr.ScreenValue
import com.htc.vr.core.EventLink
import com.htc.vr.core.IVRDisplayManager
import com.htc.vr.core.StateLink
import com.htc.vr.ext.toBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VRDisplayManagerTest {
    private val config = DisplayConfigure(screenValue = ScreenValue(2880, 1600, 0.12f, 0.07f, 90f))
    private val mesh = DistortionMesh(MeshData(mutableListOf(0.1f, 0.2f), mutableListOf(0.3f, 0.4f)))

    /**
     * Smart mesh is answered with null, and every state or event link call gets a new, empty link.
     */
    private val manager = object : IVRDisplayManager.Stub() {
        override fun register(client: IBinder, config: Bundle) = true
        override fun unregister(client: IBinder) = Unit
        override fun getStateLink(client: IBinder) = StateLink()
        override fun getEventLink(client: IBinder) = EventLink()
        override fun loadDisplay(client: IBinder) = config.toBundle()
        override fun loadMesh(client: IBinder) = mesh.toBundle()
        override fun loadSmartMesh(client: IBinder): Bundle? = null
    }

    private val listener = object : VRDisplay.Listener {
        override fun onIpdChange(ipd: Float) = Unit
        override fun onManualFocusChange() = Unit
        override fun onAbnormal() = Unit
    }

    @Test
    fun readsItsConfigurationAndDistortionMesh() {
        // The future for the first display is read straight away with get, with no looper idling.
        val display = stubVRClient(manager).displayManager!!.acquireFirstAsync().get()!!

        assertTrue(display.register(listener, true))

        // Equality after the bundle conversion shows toBundle and the client's reading agree field
        // by field for these values.
        assertEquals(config, display.displayConfig)
        assertEquals(mesh, display.distortionMesh)
    }
}
