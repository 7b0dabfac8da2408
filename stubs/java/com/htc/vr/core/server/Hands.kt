/*
 * Stand-in for the runtime's hand services (IVRHandGestureManager, IVRHandTrackerManager,
 * IElectronicHandManager). Both hands are present: their states are on state links, and the
 * tracking data they write goes into real shared memory.
 */
package com.htc.vr.core.server

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.os.IBinder
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.core.EventLink
import com.htc.vr.core.IElectronicHandManager
import com.htc.vr.core.IEventLink
import com.htc.vr.core.IStateLink
import com.htc.vr.core.IVRHandGestureManager
import com.htc.vr.core.IVRHandTrackerManager
import com.htc.vr.core.StateLink
import com.htc.vr.fbs.RawHandTrackerInfo
import com.htc.vr.hand.GestureState
import com.htc.vr.hand.HandModelType
import com.htc.vr.hand.JointName
import com.htc.vr.hand.gesture.Configuration
import com.htc.vr.hand.tracker.Configuration.ValidFiled
import com.htc.vr.shm.RawBufferWriter

/** The ring element size for hand data. */
private const val HAND_DATA_SIZE = 64

/** A hand-data table holding only its timestamp (no joints), as the tracking tables lay it out. */
private fun handData(timestamp: Long) = FlatBufferBuilder().run {
    startObject(3)
    addLong(2, timestamp, 0L)
    finish(endObject())
    dataBuffer()
}

/** Hands that are shown while some client has them started. */
private class HandClients(val stateLink: StateLink, val left: String, val right: String) {
    val clients = mutableSetOf<IBinder>()

    fun start(token: IBinder, name: String): Boolean {
        VRRuntime.record("$name start")
        if (clients.isEmpty()) { stateLink[left] = true; stateLink[right] = true }
        return clients.add(token)
    }

    fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) { stateLink[left] = false; stateLink[right] = false }
    }
}

/** Gestures: the capabilities it recognises, and the state it shows on its state link. */
class HandGestures : IVRHandGestureManager.Stub() {
    val stateLink = StateLink().also {
        it["configuration"] = Configuration(arrayOf(0, 1, 5))
        it["state"] = GestureState()
    }
    val eventLink = EventLink()
    private val hands = HandClients(stateLink, "activeLeft", "activeRight")

    fun show(state: GestureState) { stateLink["state"] = state.copy(timestamp = System.nanoTime()) }

    override fun getVersion() = 3
    override fun start(reqObjBinder: IBinder, params: Bundle?) = hands.start(reqObjBinder, "hand gesture")
    override fun stop(reqObjBinder: IBinder) = hands.stop(reqObjBinder)
    override fun getEventLink(reqObjBinder: IBinder): IEventLink = eventLink
    override fun getStateLink(reqObjBinder: IBinder, params: Bundle?): IStateLink = stateLink
}

/** Hand tracking: the joints it tracks, and each sample it writes into a ring in shared memory. */
class HandTrackers : IVRHandTrackerManager.Stub() {
    val stateLink = StateLink().also {
        it["shown"] = false
        it["supportedJoint"] = Bundle().apply {
            JointName.values().forEach { j -> putInt(j.name, (1 shl ValidFiled.POSITION.value) or (1 shl ValidFiled.ROTATION.value)) }
        }
        it["pinchStrengthThreshold"] = 0.7f
    }
    val manager = StateLink().also { it["modelName"] = "stand-in" }
    val eventLink = EventLink()
    private val writer = RawBufferWriter("hand tracking", HAND_DATA_SIZE)
    private val hands = HandClients(stateLink, "activeLeft", "activeRight")
    var written = 0L

    fun write() {
        written = System.nanoTime()
        writer.updateRawBuffer(handData(written))
    }

    override fun getVersion() = 2
    override fun start(reqObjBinder: IBinder, params: Bundle?) = hands.start(reqObjBinder, "hand tracking").also { write() }
    override fun stop(reqObjBinder: IBinder) = hands.stop(reqObjBinder)
    override fun getEventLink(reqObjBinder: IBinder): IEventLink = eventLink
    override fun getSharedMemory(reqObjBinder: IBinder): Bundle = writer.sharedMemory
    override fun getStateLink(reqObjBinder: IBinder, params: Bundle?): IStateLink = stateLink
    override fun getInfoFromMgr(reqObjBinder: IBinder, params: Bundle?): IStateLink = manager
    override fun loadModel(reqObjBinder: IBinder): AssetFileDescriptor? = null
}

/** Electronic hands on the controllers: both connected, data written for each hand model type. */
class ElectronicHands : IElectronicHandManager.Stub() {
    val stateLink = StateLink().also {
        it["mRightConnectionState"] = true
        it["mLeftConnectionState"] = true
    }
    val manager = StateLink().also {
        it["mIsDeviceNormal"] = true
        it["mAttachOnController"] = true
    }
    val modelTypes = HandModelType.WithController.value.toLong()
    private val writers = HandModelType.values().filter { it.value.toLong() and modelTypes != 0L }
        .associate { it.value to RawBufferWriter("electronic hand ${it.name}", HAND_DATA_SIZE) }
    private val clients = mutableSetOf<IBinder>()
    var written = 0L

    fun write() {
        written = System.nanoTime()
        writers.values.forEach { it.updateRawBuffer(handData(written)) }
    }

    override fun start(client: IBinder, config: Bundle?): Boolean {
        VRRuntime.record("electronic hand start")
        return clients.add(client).also { write() }
    }

    override fun stop(client: IBinder) { clients.remove(client) }
    override fun getManagerStateLink(): IStateLink = manager
    override fun getStateLink(): IStateLink = stateLink
    override fun getSharedMemory(handModelType: Int): Bundle? = writers[handModelType]?.sharedMemory
    override fun getRawHandTrackerInfo(): ByteArray = FlatBufferBuilder().run {
        RawHandTrackerInfo.startRawHandTrackerInfo(this)
        RawHandTrackerInfo.addHandModelTypeBitMask(this, modelTypes)
        RawHandTrackerInfo.addJointCount(this, 26)
        finish(RawHandTrackerInfo.endRawHandTrackerInfo(this))
        sizedByteArray()
    }
    override fun loadHandModel(client: IBinder): AssetFileDescriptor? = null
}

/** This family's services by the canonical names of their interfaces. */
class Hands {
    val services = arrayOf<Pair<String, IBinder>>(
        IVRHandGestureManager::class.java.canonicalName!! to HandGestures(),
        IVRHandTrackerManager::class.java.canonicalName!! to HandTrackers(),
        IElectronicHandManager::class.java.canonicalName!! to ElectronicHands())
}
