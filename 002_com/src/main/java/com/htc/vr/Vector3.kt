/*
 * Mutable 3D vector; identity returns a new zero vector on each read.
 */
package com.htc.vr

data class Vector3(
    var x: Float = 0f,
    var y: Float = 0f,
    var z: Float = 0f
) {
    companion object {
        @JvmStatic
        val identity: Vector3 get() = Vector3(0f, 0f, 0f)
    }
}
