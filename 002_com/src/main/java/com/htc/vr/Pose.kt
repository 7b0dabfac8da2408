/*
 * Holds a nullable position and orientation, both null by default.
 */
package com.htc.vr

data class Pose(
        var position: Vector3? = null,
        var quaternion: Quaternion? = null
)
