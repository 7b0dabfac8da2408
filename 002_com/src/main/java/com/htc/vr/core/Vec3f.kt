package com.htc.vr.core

/**
 * The position part of core Pose, beside Quatf.
 */
data class Vec3f(
    val x: Float = 0.0f,
    val y: Float = 0.0f,
    val z: Float = 0.0f
)
