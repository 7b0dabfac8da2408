/*
 * A mutable pair of an optional position and rotation, both null by default.
 */
package com.htc.vr.core

data class Pose(var position: Vec3f? = null, var quaternion: Quatf? = null)
