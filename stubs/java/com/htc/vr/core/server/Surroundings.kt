/*
 * Stand-in for the runtime's AR and scene services (IARDeviceManager, IVRScene with its
 * IVRSceneClient, IVRScenePerception, IVRSpatialAnchor and IVRMarkerObserver). AR frames go into a
 * ring in real shared memory and AR anchors are made at hit results; the scene publishes the floor
 * under the headset on a perception's state link, keeps the spatial anchors clients make, and
 * detects one ArUco marker ahead of the headset.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.client.scene.VRMarkerObserver
import com.htc.vr.component.scene.IVRMarkerObserver
import com.htc.vr.component.scene.IVRScene
import com.htc.vr.component.scene.IVRSceneClient
import com.htc.vr.component.scene.IVRScenePerception
import com.htc.vr.component.scene.IVRSpatialAnchor
import com.htc.vr.core.IARClient_api1
import com.htc.vr.core.IARDeviceManager
import com.htc.vr.core.ICallback
import com.htc.vr.core.scene.VRScenePerceptionLink
import com.htc.vr.core.scene.VRSpatialAnchorLink
import com.htc.vr.ext.fromBundle
import com.htc.vr.fbs.ARAnchorBuffer
import com.htc.vr.fbs.ARFrameBuffer
import com.htc.vr.fbs.ARTrackingState
import com.htc.vr.fbs.Pose
import com.htc.vr.scene.VRScene.ArucoMarker
import com.htc.vr.scene.VRScene.Extent2D
import com.htc.vr.scene.VRScene.MarkerObserverState
import com.htc.vr.scene.VRScene.MarkerTrackingState
import com.htc.vr.scene.VRScene.ScenePerceptionState
import com.htc.vr.scene.VRScene.ScenePlane
import com.htc.vr.scene.VRScene.ScenePlaneType
import com.htc.vr.scene.VRScene.SpatialAnchorCreateInfo
import com.htc.vr.scene.VRScene.TrackableMarkerCreateInfo
import com.htc.vr.shm.RawBufferWriter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/** The headset's position, which the floor and the marker are placed by. */
private fun head() = VRRuntime.clientService.hmds.hmd.device.pose.position!!

/** The hit pose of an ARHitResultBuffer (its field 0), which the generated Vec3f has no getters to read. */
private class HitPose(hit: ByteArray) : Table() {
    init {
        bb = ByteBuffer.wrap(hit).order(ByteOrder.LITTLE_ENDIAN)
        bb_pos = bb.getInt(0)
    }

    private val at = __offset(4).takeIf { it != 0 }?.plus(bb_pos)

    /** The same pose built into b: position x, y, z (then 4 bytes of padding), quaternion w, x, y, z. */
    fun create(b: FlatBufferBuilder) = at?.let { p ->
        val f = { i: Int -> bb.getFloat(p + 4 * i) }
        Pose.createPose(b, f(0), f(1), f(2), f(4), f(5), f(6), f(7))
    }
}

/** AR: one frame a request, for the client that registered, while it has AR started. */
class ARDevices : IARDeviceManager.Stub() {
    val clients = linkedMapOf<IBinder, Int>()
    val running = mutableSetOf<IBinder>()
    /** The identities of the anchors attached. */
    val anchors = mutableSetOf<Long>()
    private var lastAnchor = 0L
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
    /** An anchor, tracked, at the hit's pose; none for a hit without one. */
    override fun getARAnchorByHitResult(client: IARClient_api1, hitResult: ByteArray): ByteArray? = FlatBufferBuilder().run {
        val identity = ++lastAnchor
        ARAnchorBuffer.startARAnchorBuffer(this)
        ARAnchorBuffer.addIdentity(this, identity)
        ARAnchorBuffer.addTrackingState(this, ARTrackingState.ARTrackingState_Tracking)
        ARAnchorBuffer.addPose(this, HitPose(hitResult).create(this) ?: return null)
        finish(ARAnchorBuffer.endARAnchorBuffer(this))
        anchors.add(identity)
        sizedByteArray()
    }
    override fun detachARAnchor(client: IARClient_api1, anchor: ByteArray) =
        anchors.remove(ARAnchorBuffer.getRootAsARAnchorBuffer(ByteBuffer.wrap(anchor)).identity())
    override fun getARDeviceConfig(client: IARClient_api1): ByteArray? = null
}

/** A spatial anchor made from its create info: its name and pose on its state link, tracked. */
class SpatialAnchor(info: SpatialAnchorCreateInfo, id: Long, val owner: IBinder) : IVRSpatialAnchor.Stub() {
    val link = VRSpatialAnchorLink().also {
        it.id = id
        it.name = info.name
        it.pose = info.pose
    }

    override fun getStateLink() = link.stateLink
}

/**
 * The ArUco marker observer: detecting, it finds the one marker there is, a metre ahead of the
 * headset; a detected marker can be made trackable and tracked.
 */
class MarkerObserver : IVRMarkerObserver.Stub() {
    val link = VRMarkerObserver.Link().also { it.state = MarkerObserverState.IDLE.ordinal }
    private var detecting = false

    private fun markers() = link.arucoMarkers.orEmpty().toList()

    private fun publish(markers: List<ArucoMarker>) {
        link.arucoMarkers = markers.toTypedArray()
        link.state = when {
            markers.any { it.state == MarkerTrackingState.TRACKED.ordinal } -> MarkerObserverState.TRACKING
            detecting -> MarkerObserverState.DETECTING
            else -> MarkerObserverState.IDLE
        }.ordinal
    }

    /** Changes the detected marker of the id; false when none has it. */
    private fun change(id: UUID?, f: (ArucoMarker) -> ArucoMarker) =
        markers().any { it.uuid == id }.also { found -> if (found) publish(markers().map { if (it.uuid == id) f(it) else it }) }

    override fun getStateLink() = link.stateLink

    override fun startMarkerDetection(started: Boolean): Boolean {
        detecting = started
        val ahead = ArucoMarker(UUID.nameUUIDFromBytes("aruco 0".toByteArray()), 0L, 0.15f,
            motionTracking = head().let { TrackedDevice.at(it.x, it.y, it.z - 1f) })
        publish(if (started && markers().none { it.uuid == ahead.uuid }) markers() + ahead else markers())
        return true
    }

    override fun createTrackableMarker(createInfo: Bundle) = TrackableMarkerCreateInfo.fromBundle(createInfo)!!.let { info ->
        change(info.uuid) { it.copy(name = info.name, trackable = true) }
    }

    override fun destroyTrackableMarker(markerId: String) =
        change(UUID.fromString(markerId)) { it.copy(trackable = false, state = MarkerTrackingState.DETECTED.ordinal) }

    override fun startTrackableMarkerTracking(markerId: String, started: Boolean) = change(UUID.fromString(markerId)) {
        it.copy(state = (if (started) MarkerTrackingState.TRACKED else MarkerTrackingState.STOPPED).ordinal)
    }
}

/**
 * The scene: each perception started publishes the floor, at the headset's feet, its scan
 * completed; spatial anchors are kept until destroyed, marker observers until stopped.
 */
class Scene : IVRScene.Stub() {
    val perceptions = mutableListOf<IVRScenePerception>()
    val anchors = mutableListOf<SpatialAnchor>()
    val observers = mutableListOf<MarkerObserver>()
    private var lastAnchor = 0L

    fun floor() = ScenePlane(UUID.nameUUIDFromBytes("floor".toByteArray()),
        motionTracking = head().let { MotionTracking(Vector3(it.x, 0f, it.z), Quaternion.identity, spaceLocationFlags = 0xF) },
        extent = Extent2D(4f, 4f), type = ScenePlaneType.HORIZONTAL_UPWARD_FACING.ordinal)

    override fun createClient(callback: ICallback): IVRSceneClient = object : IVRSceneClient.Stub() {
        override fun start() = true
        override fun stop() {}
        override fun close() {}
        override fun startPerception(target: Int): IVRScenePerception {
            val link = VRScenePerceptionLink().also {
                it.state = ScenePerceptionState.COMPLETED.ordinal
                it.scenePlanes = arrayOf(floor())
            }
            return object : IVRScenePerception.Stub() {
                override fun getStateLink() = link.stateLink
                override fun getSceneMeshBuffer(id: Long): Bundle? = null
            }.also { perceptions.add(it) }
        }
        override fun stopPerception(perception: IVRScenePerception) { perceptions.removeIf { it.asBinder() == perception.asBinder() } }
        override fun createSpatialAnchor(createInfo: Bundle): IVRSpatialAnchor =
            SpatialAnchor(SpatialAnchorCreateInfo.fromBundle(createInfo)!!, ++lastAnchor, asBinder()).also { anchors.add(it) }
        override fun destroySpatialAnchor(anchor: IVRSpatialAnchor) { anchors.removeIf { it.asBinder() == anchor.asBinder() } }
        // The anchors other clients made: a client lists those it makes itself (VRScene adds each).
        override fun enumerateSpatialAnchors() = anchors.filter { it.owner != asBinder() }.map { it.asBinder() }
        override fun startMarkerObserver(target: Int): IVRMarkerObserver = MarkerObserver().also { observers.add(it) }
        override fun stopMarkerObserver(detection: IVRMarkerObserver) { observers.removeIf { it.asBinder() == detection.asBinder() } }
    }
}
