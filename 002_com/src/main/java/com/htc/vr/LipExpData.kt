/*
 * A mutable timestamped float list with a pose-validity flag, defaulting to zero, false and empty.
 */
package com.htc.vr

data class LipExpData(
    var timestamp: Long = 0,
    var isValidPose: Boolean = false,
    var array: MutableList<Float> = arrayListOf()
)
