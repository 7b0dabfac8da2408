package com.htc.vr.core.server

import android.os.Looper
import com.htc.vr.client.VRClient
import com.htc.vr.core.IARDeviceManager
import com.htc.vr.fbs.ARFrameBuffer
import com.htc.vr.scene.VRScene.ScenePerceptionTarget
import com.htc.vr.sdk.ARDeviceModule
import com.htc.vr.sdk.SceneModule
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SurroundingsTest {
    init {
        // As VRActivityDelegate loads it for the native side that drives these modules.
        System.loadLibrary("vr_jni")
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun arFramesAndTheFloorComeFromTheRuntime() {
        val app = RuntimeEnvironment.getApplication()
        val client = bindToRuntime(app)

        val ar = ARDeviceModule(client)
        assertTrue(ar.registerARClient())
        assertTrue(ar.startARFromNative())
        assertEquals(0, ar.updateARFrame())
        val frame = ARFrameBuffer.getRootAsARFrameBuffer(ByteBuffer.wrap(ar.getARData()!!))
        val served = VRRuntime.clientService.services[IARDeviceManager::class.java.canonicalName] as ARDevices
        assertEquals(served.clients.values.single(), frame.client())
        ar.stopARFromNative()
        assertTrue(ar.unregisterARClient())

        val scene = SceneModule(client, null, app)
        assertEquals(0, scene.startScene())
        assertEquals(0, scene.startScenePerception(ScenePerceptionTarget.PLANE_2D.ordinal))
        val count = IntArray(1)
        val height = FloatArray(1)
        assertNull(scene.getScenePlanes(Int.MAX_VALUE, Int.MAX_VALUE, 0, count, height))
        assertEquals(1, count[0])
        assertNotNull(scene.getScenePlanes(Int.MAX_VALUE, Int.MAX_VALUE, 1, count, height))
    }
}
