package com.htc.vr.hand

import com.htc.vr.Vector3

/**
 * Default arguments run per construction, so each instance gets its own joint map. copy() is
 * shallow and shares that map.
 */
data class HandSkeleton(
        val joint : MutableMap<JointName, JointPose> = mutableMapOf<JointName, JointPose>(),
        var confidence: Float = 0f,
        var pose: HandPoseState? = null,
        // hand scale compared with the standard hand model; (1.0f, 1.0f, 1.0f) means the same scale
        var scale: Vector3 = Vector3(1f, 1f, 1f),
        var linearVelocity: Vector3 = Vector3(0f,0f,0f),
        var angularVelocity: Vector3 = Vector3(0f,0f,0f)
)
