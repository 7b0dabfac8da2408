/*
 * Immutable three-float value; identity returns a new zero vector on each read.
 */
package com.htc.xr

data class Vector3(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f
) {
    companion object {
        @JvmStatic
        val identity: Vector3 get() = Vector3(0f, 0f, 0f)
    }
}
