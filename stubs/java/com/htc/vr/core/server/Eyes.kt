/*
 * Stand-in for the runtime's eye tracking and lip expression services (IVREyeTrackerManager with
 * its IVREyeTracker, IVRLipExpManager). Eye expression is served by Faces.kt. Each sample is
 * written into real shared memory with RawBufferWriter; the connection rides on a state link.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.EyeTrackingResult
import com.htc.vr.XrFacialTracking
import com.htc.vr.component.IVREyeTracker
import com.htc.vr.component.IVREyeTrackerManager
import com.htc.vr.core.EventLink
import com.htc.vr.core.IEventLink
import com.htc.vr.core.IStateLink
import com.htc.vr.core.IVRLipExpManager
import com.htc.vr.core.StateLink
import com.htc.vr.fbs.RawEyeConfig
import com.htc.vr.fbs.RawEyeTracking
import com.htc.vr.shm.RawBufferWriter

/** The eye tracker: connected while some client has it started; each start writes a sample. */
class EyeTracker : IVREyeTracker.Stub() {
    val stateLink = StateLink().also { it["eyeTrackingIsConnected"] = false }
    val eventLink = EventLink()
    val tokens = mutableSetOf<IBinder>()
    var starts = 0
    private val writer = RawBufferWriter("eye tracking", sample(1L).remaining())

    fun sample(timestamp: Long) = FlatBufferBuilder().let {
        RawEyeTracking.startRawEyeTracking(it)
        RawEyeTracking.addTimestamp(it, timestamp)
        RawEyeTracking.addCombinedValidBitMask(it, 0xFL)
        it.finish(RawEyeTracking.endRawEyeTracking(it))
        it.dataBuffer()
    }

    override fun getEventLink(): IEventLink = eventLink
    override fun getStateLink(): IStateLink = stateLink

    override fun start(): Int {
        VRRuntime.record("eye tracking started")
        starts++
        stateLink["eyeTrackingIsConnected"] = true
        writer.updateRawBuffer(sample(System.nanoTime()))
        return EyeTrackingResult.SUCCESS.value
    }

    override fun getSharedMemory(): Bundle = writer.sharedMemory

    override fun stop() {
        if (--starts == 0) stateLink["eyeTrackingIsConnected"] = false
    }

    override fun getRawEyeConfig(): ByteArray = FlatBufferBuilder().let {
        val name = it.createString("stand-in")
        RawEyeConfig.startRawEyeConfig(it)
        RawEyeConfig.addManufacturerName(it, name)
        it.finish(RawEyeConfig.endRawEyeConfig(it))
        it.sizedByteArray()
    }
}

class EyeTrackers : IVREyeTrackerManager.Stub() {
    val tracker = EyeTracker()
    override fun get(token: IBinder): IVREyeTracker = tracker.also { it.tokens.add(token) }
    override fun remove(token: IBinder) { tracker.tokens.remove(token) }
}

/**
 * Lip expression: active on its state link while started; it writes the weightings it is given
 * (a neutral face, all 0, until then) as it is given them and at each start.
 */
class LipExpManager : IVRLipExpManager.Stub() {
    val count = XrFacialTracking.XR_FACIAL_EXPRESSION_LIP_COUNT_HTC
    var weights = List(count) { 0f }
    val stateLink = StateLink().also { it["activeLip"] = false }
    val infoLink = StateLink()
    val eventLink = EventLink()
    val clients = mutableSetOf<IBinder>()
    private val writer = RawBufferWriter("lip expression", sample(1L, weights).remaining())

    fun write(given: List<Float> = weights) {
        require(given.size == count)
        weights = given
        writer.updateRawBuffer(sample(System.nanoTime(), given))
    }

    /** A RawLipData table: timestamp, isValidPose, array of weightings. */
    fun sample(timestamp: Long, w: List<Float>) = FlatBufferBuilder().let { b ->
        b.startVector(4, count, 4)
        w.asReversed().forEach { b.addFloat(it) }
        val array = b.endVector()
        b.startObject(3)
        b.addLong(0, timestamp, 0L)
        b.addBoolean(1, true, false)
        b.addOffset(2, array, 0)
        b.finish(b.endObject())
        b.dataBuffer()
    }

    override fun start(reqObjBinder: IBinder, params: Bundle?): Boolean {
        if (clients.isEmpty()) VRRuntime.record("lip expression started")
        clients.add(reqObjBinder)
        write()
        stateLink["activeLip"] = true
        return true
    }

    override fun stop(reqObjBinder: IBinder) {
        clients.remove(reqObjBinder)
        if (clients.isEmpty()) stateLink["activeLip"] = false
    }

    override fun getEventLink(reqObjBinder: IBinder): IEventLink = eventLink
    override fun getSharedMemory(reqObjBinder: IBinder): Bundle = writer.sharedMemory
    override fun getStateLink(reqObjBinder: IBinder, params: Bundle?): IStateLink = stateLink
    override fun getVersion() = 1
    override fun getInfoFromMgr(reqObjBinder: IBinder, params: Bundle?): IStateLink = infoLink
}
