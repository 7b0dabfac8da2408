/*
 * Holds one timestamped sample of optional right and left skeletons.
 */
package com.htc.vr.hand

data class HandTracking(
        var right : HandSkeleton? = null,
        var left : HandSkeleton? = null,
        var timestamp: Long = 0L
)
