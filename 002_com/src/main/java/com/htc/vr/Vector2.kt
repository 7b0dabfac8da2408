/*
 * Mutable 2D vector; identity returns a new zero vector on each read.
 */
package com.htc.vr

data class Vector2(
    var x: Float = 0f,
    var y: Float = 0f
) {
    companion object {
        @JvmStatic
        val identity: Vector2 get() = Vector2(0f, 0f)
    }
}
