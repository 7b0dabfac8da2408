/*
 * Log tag and service name used to acquire the eye-tracker manager.
 */
package com.htc.vr.client

internal const val TAG_VREYETRACKERMANAGER = "[VREyeTrackerManager]"
internal const val IVREYETRACKERMAMAGER = "com.htc.vr.component.IVREyeTrackerManager"
