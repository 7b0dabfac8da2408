/*
 * Checks how the ComponentBridge and the ElectronicHandModule handle a missing client and the
 * activity's lifecycle. The lip expression service made here only records in running whether a
 * client has it started; its shared memory is laid out once and served as a bundle. The bridge is
 * built with stubVRClient, gets its lip expression component asynchronously, stops it on onStop,
 * starts it again on onStart and stops it for good on close.
 */
package com.htc.vr.sdk

import com.htc.vr.client.stubVRClient
import com.htc.vr.core.server.waitFor
import android.os.Bundle
import android.os.IBinder
import com.htc.vr.core.IVRLipExpManager
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.sdk.bridge.ComponentBridge
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentBridgeTest {
    init {
        // As VRActivityDelegate loads them; the bridge's natives go to these stand-ins.
        System.loadLibrary("vr_jni")
        System.loadLibrary("wvr_runtime")
    }

    /** The runtime's lip expression service: it records whether a client has it running */
    private val lipService = object : IVRLipExpManager.Stub() {
        val layout = SharedBuffer.Builder().addSection(LockFreeRingBuffer.Builder(2, 64))
        // The layout is built into the mapped memory before it is served, so the ring section is
        // in place when a client reads it.
        val memory = SharedMemory.create(layout.totalSize, "lip").also { layout.build(it.mapReadWrite()) }
        // Volatile, so waitFor's polling on the test thread sees writes made on whatever thread
        // the bridge calls start or stop from.
        @Volatile var running = false

        override fun start(reqObjBinder: IBinder, params: Bundle) = true.also { running = true }
        override fun stop(reqObjBinder: IBinder) { running = false }
        override fun getEventLink(reqObjBinder: IBinder) = null
        override fun getSharedMemory(reqObjBinder: IBinder) = memory.toBundle()
        override fun getStateLink(reqObjBinder: IBinder, params: Bundle) = null
        override fun getVersion() = 1
        override fun getInfoFromMgr(reqObjBinder: IBinder, params: Bundle) = null
    }


    /**
     * The timeout turns a hang into a failure: with no client the module must answer without
     * waiting.
     */
    @Test(timeout = 10000)
    fun withoutAClientTheElectronicHandModuleAnswersAtOnce() {
        ElectronicHandModule(null).use {
            assertNull(it.getElectronicHand())
            assertFalse(it.start())
        }
    }

    @Test
    fun componentStartedByNativeFollowsTheActivityAndStopsOnClose() {
        val bridge = ComponentBridge(stubVRClient(lipService))
        // The component appears asynchronously once the bridge has reached the service.
        waitFor { bridge.lipExp != null }
        assertTrue(bridge.lipExp!!.start())
        assertTrue(lipService.running)

        bridge.onStop()
        // onStop's stop is asynchronous, so the test waits for it.
        waitFor { !lipService.running }
        bridge.onStart()
        // The restart is done once its future completes: a start still pending is not stopped.
        waitFor { bridge.lipExp!!.base.active.isDone }
        assertTrue(lipService.running)

        bridge.close()
        // close stops the component before it returns: no wait is needed.
        assertFalse(lipService.running)
    }
}
