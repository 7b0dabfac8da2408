/*
 * Mutable x, y, z, w quaternion; the defaults (0, 0, 0, 1) are the identity.
 */
package com.htc.vr

data class Quaternion(
    var x: Float = 0f,
    var y: Float = 0f,
    var z: Float = 0f,
    var w: Float = 1f
) {
    companion object {
        @JvmStatic
        val identity: Quaternion get() = Quaternion(0f, 0f, 0f, 1f)
    }
}
