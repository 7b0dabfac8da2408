/*
 * An immutable quaternion stored with w first; every component defaults to zero.
 */
package com.htc.vr.core

data class Quatf(
    val w: Float = 0.0f,
    val x: Float = 0.0f,
    val y: Float = 0.0f,
    val z: Float = 0.0f
)
