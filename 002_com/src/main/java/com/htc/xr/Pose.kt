/*
 * Pairs an orientation with a position; identity returns a new default Pose on every access.
 */
package com.htc.xr

data class Pose(
    val orientation: Quaternion = Quaternion.identity,
    val position: Vector3 = Vector3.identity
) {
    companion object {
        @JvmStatic
        val identity: Pose get() = Pose(Quaternion.identity, Vector3.identity)
    }
}
