/*
 * Stand-in for the runtime's AR and scene services (IARDeviceManager, IVRScene with its
 * IVRSceneClient and IVRScenePerception). AR frames go into a ring in real shared memory; the
 * scene publishes the floor under the headset on a perception's state link.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.component.scene.IVRMarkerObserver
import com.htc.vr.component.scene.IVRScene
import com.htc.vr.component.scene.IVRSceneClient
import com.htc.vr.component.scene.IVRScenePerception
import com.htc.vr.component.scene.IVRSpatialAnchor
import com.htc.vr.core.IARClient_api1
import com.htc.vr.core.IARDeviceManager
import com.htc.vr.core.ICallback
import com.htc.vr.core.scene.VRScenePerceptionLink
import com.htc.vr.fbs.ARFrameBuffer
import com.htc.vr.scene.VRScene.Extent2D
import com.htc.vr.scene.VRScene.ScenePlane
import com.htc.vr.scene.VRScene.ScenePlaneType
import com.htc.vr.shm.RawBufferWriter
import java.util.UUID

/** AR: one frame a request, for the client that registered, while it has AR started. */
class ARDevices : IARDeviceManager.Stub() {
    val clients = linkedMapOf<IBinder, Int>()
    val running = mutableSetOf<IBinder>()
    private val writer = RawBufferWriter("ar", frame(Long.MAX_VALUE, Int.MAX_VALUE).remaining())

    fun frame(timestamp: Long, client: Int) = FlatBufferBuilder().let {
        it.finish(ARFrameBuffer.createARFrameBuffer(it, timestamp, client, 0, 0))
        it.dataBuffer()
    }

    override fun registerARClient(client: IARClient_api1, info: Bundle): Boolean {
        VRRuntime.record("AR client registered")
        clients[client.asBinder()] = info.getInt("hashCode")
        return true
    }
    override fun unregisterARClient(client: IARClient_api1) { clients.remove(client.asBinder()); running.remove(client.asBinder()) }
    override fun getSharedMemory(): Bundle = writer.sharedMemory
    override fun startAR(client: IARClient_api1) = client.asBinder() in clients && running.add(client.asBinder())
    override fun stopAR(client: IARClient_api1) { running.remove(client.asBinder()) }
    override fun updateARFrame(client: IARClient_api1) {
        if (client.asBinder() in running) writer.updateRawBuffer(frame(System.nanoTime(), clients.getValue(client.asBinder())))
    }
    override fun getARAnchorByHitResult(client: IARClient_api1, hitResult: ByteArray): ByteArray? = null
    override fun detachARAnchor(client: IARClient_api1, anchor: ByteArray) = false
    override fun getARDeviceConfig(client: IARClient_api1): ByteArray? = null
}

/** The scene: each perception started publishes the floor, at the headset's feet. */
class Scene : IVRScene.Stub() {
    val perceptions = mutableListOf<IVRScenePerception>()

    fun floor() = ScenePlane(UUID.nameUUIDFromBytes("floor".toByteArray()),
        motionTracking = VRRuntime.clientService.hmds.hmd.device.pose.let {
            MotionTracking(Vector3(it.position!!.x, 0f, it.position!!.z), Quaternion.identity, spaceLocationFlags = 0xF)
        },
        extent = Extent2D(4f, 4f), type = ScenePlaneType.HORIZONTAL_UPWARD_FACING.ordinal)

    override fun createClient(callback: ICallback): IVRSceneClient = object : IVRSceneClient.Stub() {
        override fun start() = true
        override fun stop() {}
        override fun close() {}
        override fun startPerception(target: Int): IVRScenePerception {
            val link = VRScenePerceptionLink().also { it.scenePlanes = arrayOf(floor()) }
            return object : IVRScenePerception.Stub() {
                override fun getStateLink() = link.stateLink
                override fun getSceneMeshBuffer(id: Long): Bundle? = null
            }.also { perceptions.add(it) }
        }
        override fun stopPerception(perception: IVRScenePerception) { perceptions.removeIf { it.asBinder() == perception.asBinder() } }
        override fun createSpatialAnchor(createInfo: Bundle): IVRSpatialAnchor? = null
        override fun destroySpatialAnchor(anchor: IVRSpatialAnchor) {}
        override fun enumerateSpatialAnchors() = emptyList<IBinder>()
        override fun startMarkerObserver(target: Int): IVRMarkerObserver? = null
        override fun stopMarkerObserver(detection: IVRMarkerObserver) {}
    }
}
