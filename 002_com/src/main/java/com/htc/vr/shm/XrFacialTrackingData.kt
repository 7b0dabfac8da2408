package com.htc.vr.shm

/**
 * Log prefix, bracketed like the other shared-memory tags.
 */
private const val TAG = "[FacialTrackingData]"
