/*
 * Pairs a joint's motion tracking data with a radius that defaults to zero.
 */
package com.htc.vr.core

import com.htc.vr.MotionTracking

data class JointPoseXR (
    var motionTracking: MotionTracking,
    var radius: Float = 0f
)
