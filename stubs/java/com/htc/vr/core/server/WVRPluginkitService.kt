/*
 * Stand-in for the plug-in kit's WVRPluginkitService (com.htc.vr.sdk.pluginkit.WVRPluginkitService):
 * IVRDeviceConnector. Connections are real socket pairs (the kit keeps its end); motion tracking
 * and vsync are real shared memory it writes.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.htc.vr.sdk.pluginkit.IVRDeviceConnector
import com.htc.vr.shm.MotionTrackingData
import com.htc.vr.shm.VsyncBuffer

class WVRPluginkitService : IVRDeviceConnector.Stub() {
    /** The kit's ends of the connections it handed out. */
    val kitEnds = mutableListOf<ParcelFileDescriptor>()
    val motion = mutableMapOf<Int, MotionTrackingData>()
    val vsync = mutableMapOf<Int, VsyncBuffer>()

    private fun connect(kind: String): ParcelFileDescriptor {
        VRRuntime.record("pluginkit $kind connection")
        val pair = ParcelFileDescriptor.createSocketPair()
        kitEnds.add(pair[0])
        return pair[1]
    }

    override fun makeSocketConnection() = connect("socket")
    override fun makeGrpcConnection() = connect("grpc")

    override fun getMotionTracking(deviceId: Int): Bundle =
        motion.getOrPut(deviceId) { MotionTrackingData() }.sharedMemory

    override fun getVsync(deviceId: Int): Bundle = vsync.getOrPut(deviceId) {
        VsyncBuffer.create().also { it.updateVsync(System.nanoTime(), 1) }
    }.sharedMemory.toBundle()
}
