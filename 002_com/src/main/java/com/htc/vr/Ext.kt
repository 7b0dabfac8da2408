/*
 * Serializes tracking, facial and scene data into a FlatBufferBuilder through writeRaw extensions,
 * each returning the offset of what it wrote. The vector, quaternion, extent and UUID writers emit
 * fixed-size values with createX, and the table writers call them between start and end so those
 * values land inside the open table. Vectors, strings and nested tables are built first, then the
 * table is started, its fields are added and it is ended. Null fields are skipped, so the reader
 * sees its default.
 */
package com.htc.vr

import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.fbs.RawFacialTracking
import com.htc.vr.fbs.RawMarker
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.RawQuaternion
import com.htc.vr.fbs.RawScenePlane
import com.htc.vr.fbs.RawTrackerExtendedData
import com.htc.vr.fbs.RawVector2
import com.htc.vr.fbs.RawVector3
import com.htc.vr.fbs.u128
import com.htc.vr.scene.VRScene
import java.util.UUID

fun Quaternion.writeRaw(builder: FlatBufferBuilder) : Int {
    return RawQuaternion.createRawQuaternion(builder, x, y, z, w)
}

fun Vector3.writeRaw(builder: FlatBufferBuilder) : Int {
    return RawVector3.createRawVector3(builder, x, y, z)
}

/**
 * Builds a table from a MotionTracking; the timestamp is always written, while each nullable pose,
 * velocity, acceleration or flags field appears only when set.
 */
fun MotionTracking.writeRaw(b: FlatBufferBuilder) : Int {

    RawMotionTracking.startRawMotionTracking(b)

    position?.let {
        RawMotionTracking.addPosition(b, it.writeRaw(b))
    }

    orientation?.let {
        RawMotionTracking.addOrientation(b, it.writeRaw(b))
    }

    linearVelocity?.let {
        RawMotionTracking.addLinearVelocity(b, it.writeRaw(b))
    }

    angularVelocity?.let {
        RawMotionTracking.addAngularVelocity(b, it.writeRaw(b))
    }

    linearAcceleration?.let {
        RawMotionTracking.addLinearAcceleration(b, it.writeRaw(b))
    }

    angularAcceleration?.let {
        RawMotionTracking.addAngularAcceleration(b, it.writeRaw(b))
    }

    RawMotionTracking.addTimestamp(b, timestamp)

    spaceLocationFlags?.let {
        RawMotionTracking.addSpaceLocationFlags(b, it)
    }

    spaceVelocityFlags?.let {
        RawMotionTracking.addSpaceVelocityFlags(b, it)
    }

    return RawMotionTracking.endRawMotionTracking(b)
}

fun TrackerExtendedData.writeRaw(b: FlatBufferBuilder): Int {
    // Each element is narrowed with toByte; for integer elements only the low 8 bits survive, so
    // 300 becomes 44.
    val buffer = ByteArray(exData.size)
    exData.indices.forEach { buffer[it] = exData[it].toByte() }

    // The byte vector must exist before the table starts, since FlatBuffers does not allow
    // creating vectors while a table is open.
    val exDataOffset = RawTrackerExtendedData.createExDataVector(b, buffer)

    RawTrackerExtendedData.startRawTrackerExtendedData(b)
    RawTrackerExtendedData.addExData(b, exDataOffset)
    return RawTrackerExtendedData.endRawTrackerExtendedData(b)
}

fun Vector2.writeRaw(builder: FlatBufferBuilder): Int {
    return RawVector2.createRawVector2(builder, x, y)
}

fun XrFacialTracking.writeRaw(b: FlatBufferBuilder): Int {
    // Copies weightings into a FloatArray, the form createWeightingsVector accepts, before the
    // table is opened.
    val buffer = FloatArray(weightings.size)
    buffer.indices.forEach { buffer[it] = weightings[it] }

    val weightingsOffset = RawFacialTracking.createWeightingsVector(b, buffer)

    RawFacialTracking.startRawFacialTracking(b)
    RawFacialTracking.addTimestamp(b, timestamp)
    RawFacialTracking.addIsActive(b, is_active)
    RawFacialTracking.addWeightings(b, weightingsOffset)

    return RawFacialTracking.endRawFacialTracking(b)
}

fun VRScene.Extent2D.writeRaw(builder: FlatBufferBuilder): Int {
    // Width goes into the x slot and height into the y slot.
    return RawVector2.createRawVector2(builder, width, height)
}

fun UUID.writeRaw(builder: FlatBufferBuilder): Int {
    // The most significant 64 bits go first and the least significant second.
    return u128.createu128(builder, mostSignificantBits, leastSignificantBits)
}

fun VRScene.ScenePlane.writeRaw(b: FlatBufferBuilder): Int {
    // Nested table must be written before the plane table is started
    val motionTrackingOffset = motionTracking?.writeRaw(b) ?: 0

    RawScenePlane.startRawScenePlane(b)

    uuid?.let {
        RawScenePlane.addUuid(b, it.writeRaw(b))
    }

    parentUuid?.let {
        RawScenePlane.addParentUuid(b, it.writeRaw(b))
    }

    meshBufferId?.let {
        RawScenePlane.addMeshBufferId(b, it)
    }

    // The 0 fallback is never added, because this guard uses the same null check as the offset
    // above.
    motionTracking?.let {
        RawScenePlane.addMotionTracking(b, motionTrackingOffset)
    }

    extent?.let {
        RawScenePlane.addExtent(b, it.writeRaw(b))
    }

    // Type and label are written unconditionally, unlike the nullable fields above.
    RawScenePlane.addType(b, type)
    RawScenePlane.addLabel(b, label)

    return RawScenePlane.endRawScenePlane(b)
}

fun VRScene.ArucoMarker.writeRaw(b: FlatBufferBuilder): Int {
    // The nested table and the name string must be written before the marker table is started
    val motionTrackingOffset = motionTracking?.writeRaw(b) ?: 0
    // The name string is created before the table for the same reason; a null name yields 0, which
    // is never added.
    val nameOffset = name?.let { b.createString(it) } ?: 0

    RawMarker.startRawMarker(b)

    uuid?.let {
        RawMarker.addUuid(b, it.writeRaw(b))
    }

    RawMarker.addTrackerId(b, trackerId)
    RawMarker.addSize(b, size)
    RawMarker.addState(b, state)

    motionTracking?.let {
        RawMarker.addMotionTracking(b, motionTrackingOffset)
    }

    name?.let {
        RawMarker.addName(b, nameOffset)
    }

    return RawMarker.endRawMarker(b)
}
