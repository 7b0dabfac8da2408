/*
 * Holds one hand joint's pose: nullable position and rotation, velocities zeroed by default, flags
 * null until set, and a radius.
 */
package com.htc.vr.hand

import com.htc.vr.Quaternion
import com.htc.vr.Vector3

data class JointPose(
        var position: Vector3?,
        var rotation: Quaternion?,
        var spaceLocationFlags: Long? = null,
        var linearVelocity: Vector3 = Vector3(0.0f, 0.0f, 0.0f),
        var angularVelocity: Vector3 = Vector3(0.0f, 0.0f, 0.0f),
        var spaceVelocityFlags: Long? = null,
        var radius: Float = 0.0f
)
