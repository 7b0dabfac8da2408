/*
 * Timestamped right and left joint data; both sides start as fresh non-null instances.
 */
package com.htc.vr.hand

data class HandTrackingData(
        var right : HandJointData? = HandJointData(),
        var left : HandJointData? = HandJointData(),
        var timestamp: Long = 0L
)
