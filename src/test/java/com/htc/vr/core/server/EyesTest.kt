/*
 * Builds a ComponentBridge directly over a client bound to the runtime and checks the
 * eye-tracking, lip-expression and eye-expression modules against what the runtime serves. Known
 * weights written into the runtime's LipExpManager are expected both in the shared buffer and in a
 * LipExpData read through the remote. The lip service must end with no clients whether the module
 * is stopped on its own, stopped through the bridge's onStop, or left started when the bridge is
 * closed.
 */
package com.htc.vr.core.server

import android.os.Looper
import com.htc.vr.EyeTrackingResult
import com.htc.vr.LipExpData
import com.htc.vr.client.VRClient
import com.htc.vr.core.IVRLipExpManager
import com.htc.vr.fbs.RawEyeConfig
import com.htc.vr.fbs.RawEyeTracking
import com.htc.vr.fbs.RawLipData
import com.htc.vr.sdk.bridge.ComponentBridge
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EyesTest {
    init {
        // As VRActivityDelegate loads them; the bridge's natives go to these stand-ins.
        System.loadLibrary("vr_jni")
        System.loadLibrary("wvr_runtime")
    }


    @Test
    fun eyeTrackingLipAndEyeExpressionReachTheBridgeFromTheRuntime() {
        val app = RuntimeEnvironment.getApplication()
        val bridge = ComponentBridge(bindToRuntime(app))

        val eyes = bridge.eyeTrackingModule
        // start returns a result code, which is compared with EyeTrackingResult.SUCCESS's value.
        assertEquals(EyeTrackingResult.SUCCESS.value, eyes.start())
        assertTrue(eyes.isDeviceConnected())
        assertEquals(0xFL, RawEyeTracking.getRootAsRawEyeTracking(eyes.getRawEyeTracking()!!).combinedValidBitMask())
        // The raw config comes as a byte array, so it is wrapped before being read as a
        // RawEyeConfig.
        assertEquals("stand-in", RawEyeConfig.getRootAsRawEyeConfig(ByteBuffer.wrap(eyes.getRawEyeConfig()!!)).manufacturerName())

        // bridge.lipExp is filled in asynchronously, so it is polled.
        waitFor { bridge.lipExp != null }
        // The service is looked up by the AIDL interface's canonical name.
        val lipService = VRRuntime.clientService.services[IVRLipExpManager::class.java.canonicalName] as LipExpManager
        // One weight per count: 0, 0.01, 0.02 and so on.
        val weights = List(lipService.count) { it / 100f }
        // Written before start, so the first buffer read after start is expected to hold these
        // weights.
        lipService.write(weights)
        assertTrue(bridge.lipExp!!.start())
        // duplicate().rewind() reads from the start without moving the module's buffer position.
        val lip = RawLipData.getRootAsRawLipData(bridge.lipExp!!.getBuffer()!!.duplicate().rewind())
        assertEquals(weights, List(lip.arrayLength()) { lip.array(it) })
        // A reused target holds one sample's weightings, however often it is read into.
        val data = LipExpData()
        assertTrue(bridge.lipExp!!.remote.getTracking(data))
        assertTrue(bridge.lipExp!!.remote.getTracking(data))
        assertEquals(weights, data.array)

        assertTrue(bridge.eyeExp!!.start())
        assertNotNull(bridge.eyeExp!!.getBuffer())

        // As the activity stops them before it closes the bridge.
        bridge.onStop()
        // The looper is idled on each poll, so the stop's main-thread work can run.
        waitFor { shadowOf(Looper.getMainLooper()).idle(); lipService.clients.isEmpty() }
        // The bridge is closed only after the runtime has dropped the client.
        bridge.close()
    }

    @Test
    fun startedLipExpressionStopsFromTheMainThread() {
        val bridge = ComponentBridge(bindToRuntime(RuntimeEnvironment.getApplication()))
        waitFor { bridge.lipExp != null }
        val lipService = VRRuntime.clientService.services[IVRLipExpManager::class.java.canonicalName] as LipExpManager
        val lip = bridge.lipExp!!.remote
        assertTrue(lip.start())
        // On the test's main thread, stop removes the client from the service with no looper idle.
        lip.stop()
        assertTrue(lipService.clients.isEmpty())
        // Closed with the bridge while started, as an activity destroyed before it is stopped.
        assertTrue(bridge.lipExp!!.start())
        // close alone, with no stop or onStop, still removes the started client.
        bridge.close()
        assertTrue(lipService.clients.isEmpty())
    }
}
