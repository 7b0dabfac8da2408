package com.htc.vr.hand

import com.htc.vr.Pose
import com.htc.vr.Vector3

/** [HandJointData] class */
data class HandJointData(
    var isValidPose: Boolean = false,
    var confidence: Float = 0.0f,
    var joints: List<Pose> = ArrayList(),
    var pose: HandPoseState? = null,
    var scale: Vector3 = Vector3(1f, 1f, 1f)
)
