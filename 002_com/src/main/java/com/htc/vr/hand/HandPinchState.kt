package com.htc.vr.hand

import com.htc.vr.Quaternion
import com.htc.vr.Vector3

/**
 * Hand Pinch State
 */
data class HandPinchState(
    var strength: Float = 0f,
    var origin: Vector3 = Vector3.identity,
    var direction: Vector3 = Vector3.identity,
    var finger: FingerType = FingerType.Index,
    var orientation: Quaternion? = null,
    var spaceLocationFlags: Long? = null
) : HandPoseState()
