package com.htc.vr.shm

import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3

/**
 * Same text as the prefix written before MotionTrackingData warnings.
 */
private const val TAG = "[MotionTrackingData]"

/**
 * A record with every field set, whose serialized size bounds any record; used to size buffers.
 */
fun defaultMaxMotionTracking(): MotionTracking = MotionTracking(
        Vector3.identity,
        Quaternion.identity,
        Vector3.identity,
        Vector3.identity,
        Vector3.identity,
        Vector3.identity,
        1L,
        1L,
        1L
)
