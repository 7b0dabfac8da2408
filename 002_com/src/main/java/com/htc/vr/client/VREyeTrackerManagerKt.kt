package com.htc.vr.client

/**
 * Prefix for log messages from VREyeTrackerManager.
 */
private const val TAG = "[VREyeTrackerManager]"
/**
 * Service name given to acquireService; it equals the interface's fully qualified name.
 */
private const val IVREYETRACKERMAMAGER = "com.htc.vr.component.IVREyeTrackerManager"
