package com.htc.vr.hand

/**
 * [GestureState] data class.
 */
data class GestureState(
    var right: GestureType = GestureType.INVALID,
    var left: GestureType = GestureType.INVALID,
    var timestamp: Long = 0,
    var rightExt: Int = 0,
    var leftExt: Int = 0,
)
