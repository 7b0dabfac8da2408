package com.htc.vr.shm

/**
 * Same text as the prefix written before MotionTrackingData warnings.
 */
private const val TAG = "[MotionTrackingData]"
