/*
 * Value type of four floats; identity is a fresh all-zero vector built on each access.
 */
package com.htc.xr

data class Vector4(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f,
    val w: Float = 0f
) {
    companion object {
        @JvmStatic
        val identity: Vector4 get() = Vector4(0f, 0f, 0f, 0f)
    }
}
