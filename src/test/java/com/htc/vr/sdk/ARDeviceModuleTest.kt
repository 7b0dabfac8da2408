package com.htc.vr.sdk

import android.os.Bundle
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.core.IARClient_api1
import com.htc.vr.core.IARDeviceManager
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.ARFrameBuffer
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ARDeviceModuleTest {
    init {
        // As VRActivityDelegate loads it for the native side that drives this module.
        System.loadLibrary("vr_jni")
    }

    /** The runtime's AR service: one registered client, and a ring of AR frames in shared memory */
    private val manager = object : IARDeviceManager.Stub() {
        val layout = SharedBuffer.Builder().addSection(LockFreeRingBuffer.Builder(4, 256))
        val memory = SharedMemory.create(layout.totalSize, "ar")
        val frames = LockFreeRingBuffer.parse(layout.build(memory.mapReadWrite()).section(0))!!.Writer()
        var client: IARClient_api1? = null
        var identity = 0
        var running = false

        override fun registerARClient(client: IARClient_api1, info: Bundle): Boolean {
            this.client = client
            identity = info.getInt("hashCode")
            return true
        }
        override fun unregisterARClient(client: IARClient_api1) {
            if (client.asBinder() == this.client?.asBinder()) this.client = null
        }
        override fun getSharedMemory() = memory.toBundle()
        override fun startAR(client: IARClient_api1) = (client.asBinder() == this.client?.asBinder()).also { running = it }
        override fun stopAR(client: IARClient_api1) { running = false }
        override fun updateARFrame(client: IARClient_api1) {
            val b = FlatBufferBuilder()
            b.finish(ARFrameBuffer.createARFrameBuffer(b, 1234L, identity, 0, 0))
            frames.write { it.put(b.dataBuffer()) }
        }
        override fun getARAnchorByHitResult(client: IARClient_api1, hitResult: ByteArray) = null
        override fun detachARAnchor(client: IARClient_api1, anchor: ByteArray) = false
        override fun getARDeviceConfig(client: IARClient_api1) = null
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun registersStartsReadsFramesAndStops() {
        val module = ARDeviceModule(vrClientServing(manager))
        assertTrue(module.registerARClient())
        assertEquals(manager.client!!.asBinder().hashCode(), manager.identity)

        assertTrue(module.startARFromNative())
        assertTrue(manager.running)
        assertEquals(0, module.updateARFrame())
        val frame = ARFrameBuffer.getRootAsARFrameBuffer(ByteBuffer.wrap(module.getARData()!!))
        assertEquals(1234L, frame.timestamp())
        assertEquals(manager.identity, frame.client())

        module.stopARFromNative()
        assertFalse(manager.running)
        // The mapping is gone with the stop: no read of it follows.
        assertNull(module.getARData())
        assertTrue(module.unregisterARClient())
        assertNull(manager.client)
    }
}
