/*
 * Copies flatbuffer tables, read in place, into the app's mutable tracking objects, recursing from
 * eye, hand and motion data down to vectors and quaternions. The eye and hand converters pass the
 * target's current left, right or combined object down for reuse. Every vector, quaternion, pose
 * and list inside is built anew on each call, so converting each frame into one target keeps the
 * outer objects and swaps their contents.
 */
package com.htc.vr.fbs

import com.htc.vr.CombinedEyeTracking
import com.htc.vr.EyeConfig
import com.htc.vr.EyeTracking
import com.htc.vr.MotionTracking
import com.htc.vr.Pose
import com.htc.vr.Quaternion
import com.htc.vr.SingleEyeTracking
import com.htc.vr.TrackerExtendedData
import com.htc.vr.Vector2
import com.htc.vr.Vector3
import com.htc.vr.XrFacialTracking
import com.htc.vr.hand.FingerType
import com.htc.vr.hand.HandHoldObjectType
import com.htc.vr.hand.HandHoldRoleType
import com.htc.vr.hand.HandHoldState
import com.htc.vr.hand.HandJointData
import com.htc.vr.hand.HandPinchState
import com.htc.vr.hand.HandTrackingData

/**
 * Each convertTo fills the given object and returns it; absent struct fields become null.
 */
fun RawVector3.convertTo(vector: Vector3): Vector3 {
    vector.x = x()
    vector.y = y()
    vector.z = z()
    return vector
}

fun RawVector2.convertTo(vector: Vector2): Vector2 {
    vector.x = x()
    vector.y = y()
    return vector
}

fun RawQuaternion.convertTo(quaternion: Quaternion): Quaternion {
    quaternion.x = x()
    quaternion.y = y()
    quaternion.z = z()
    quaternion.w = w()
    return quaternion
}

/**
 * A null argument gets a new MotionTracking. Flags written as 0 read back as 0, absent ones as null.
 */
fun RawMotionTracking.convertTo(motionTracking: MotionTracking?): MotionTracking {
    val m = motionTracking ?: MotionTracking()
    m.position = position()?.convertTo(Vector3())
    m.orientation = orientation()?.convertTo(Quaternion())
    m.linearVelocity = linearVelocity()?.convertTo(Vector3())
    m.angularVelocity = angularVelocity()?.convertTo(Vector3())
    m.linearAcceleration = linearAcceleration()?.convertTo(Vector3())
    m.angularAcceleration = angularAcceleration()?.convertTo(Vector3())
    m.timestamp = timestamp()
    m.spaceLocationFlags = if (hasSpaceLocationFlags()) spaceLocationFlags() else null
    m.spaceVelocityFlags = if (hasSpaceVelocityFlags()) spaceVelocityFlags() else null
    return m
}

fun RawSingleEyeTracking.convertTo(eye: SingleEyeTracking?): SingleEyeTracking {
    val e = eye ?: SingleEyeTracking()
    e.gazeOrigin = gazeOrigin()?.convertTo(Vector3())
    e.gazeDirectionNormalized = gazeDirectionNormalized()?.convertTo(Vector3())
    // These readings come wrapped in a sub-object, so an absent one stays null instead of reading
    // back as a scalar default.
    e.pupilDiameter = pupilDiameter()?.value()
    e.eyeOpenness = eyeOpenness()?.value()
    e.pupilPositionInSensorArea = pupilPositionInSensorArea()?.convertTo(Vector2())
    return e
}

/**
 * Null when the table itself is absent.
 */
fun RawCombinedEyeTracking?.convertTo(combined: CombinedEyeTracking?): CombinedEyeTracking? {
    if (this == null) return null
    val c = combined ?: CombinedEyeTracking()
    c.gazeOrigin = gazeOrigin()?.convertTo(Vector3())
    c.gazeDirectionNormalized = gazeDirectionNormalized()?.convertTo(Vector3())
    return c
}

fun RawEyeTracking.convertTo(eyeTracking: EyeTracking): EyeTracking {
    // An absent eye sets its side to null and drops the previous object. A present one refills the
    // object already held, or a new one.
    eyeTracking.left = left()?.convertTo(eyeTracking.left)
    eyeTracking.right = right()?.convertTo(eyeTracking.right)
    // There is no safe call here because the extension takes a nullable receiver and itself
    // returns null when the table is absent.
    eyeTracking.combined = combined().convertTo(eyeTracking.combined)
    eyeTracking.timestamp = timestamp()
    eyeTracking.left_valid_bit_mask = leftValidBitMask()
    eyeTracking.right_valid_bit_mask = rightValidBitMask()
    eyeTracking.combined_valid_bit_mask = combinedValidBitMask()
    return eyeTracking
}

fun RawEyeConfig.convertTo(eyeConfig: EyeConfig): EyeConfig {
    eyeConfig.manufacturerName = manufacturerName()
    eyeConfig.offset = offset()?.convertTo(Vector3())
    return eyeConfig
}

fun RawTrackerExtendedData.convertTo(data: TrackerExtendedData): TrackerExtendedData {
    data.exData = List(exDataLength()) { exData(it) }
    return data
}

fun RawFacialTracking.convertTo(tracking: XrFacialTracking): XrFacialTracking {
    tracking.timestamp = timestamp()
    tracking.is_active = isActive()
    // count comes from the same length as the list, so the two match: a vector of 3 weightings
    // gives count 3 and a 3-element list.
    tracking.count = weightingsLength()
    tracking.weightings = MutableList(weightingsLength()) { weightings(it) }
    return tracking
}

fun RawHandTrackingData.convertTo(data: HandTrackingData): HandTrackingData {
    // Each side goes through the nullable-receiver converter below, so an absent hand still
    // reaches it and gets flagged.
    data.left = left().convertTo(data.left)
    data.right = right().convertTo(data.right)
    data.timestamp = timestamp()
    return data
}

/**
 * An absent hand keeps its last joints and is marked not valid. A pinch wins over a hold.
 */
private fun RawHand?.convertTo(hand: HandJointData?): HandJointData {
    val h = hand ?: HandJointData()
    // This is set before the early return, so the flag is the only field an absent hand changes.
    h.isValidPose = this != null
    if (this == null) return h
    // Each joint reads a new RawJoint wrapper, and a hand with no joint vector gives an empty
    // list. A joint without position or orientation yields a Pose holding null there.
    h.joints = List(jointsLength()) {
        val joint = joints(it)
        Pose(joint.position()?.convertTo(Vector3()), joint.orientation()?.convertTo(Quaternion()))
    }
    h.confidence = confidence()
    // A present pinch table gives a pinch state; failing that, a present hold table gives a hold
    // state; with neither, the result is null, which clears the previous state. A pinch missing
    // origin or direction falls back to Vector3.identity, an unknown finger to Index, and unknown
    // hold values to None.
    h.pose = pinch()?.let {
        HandPinchState(
            it.strength(),
            it.origin()?.convertTo(Vector3()) ?: Vector3.identity,
            it.direction()?.convertTo(Vector3()) ?: Vector3.identity,
            FingerType.getByValue(it.finger()) ?: FingerType.Index,
            it.orientation()?.convertTo(Quaternion()),
            it.locationFlags()
        )
    } ?: hold()?.let {
        HandHoldState(
            HandHoldRoleType.getByValue(it.role()) ?: HandHoldRoleType.None,
            HandHoldObjectType.getByValue(it.holdObject()) ?: HandHoldObjectType.None
        )
    }
    // An absent scale gives unit scale rather than zero.
    h.scale = scale()?.convertTo(Vector3()) ?: Vector3(1f, 1f, 1f)
    return h
}
