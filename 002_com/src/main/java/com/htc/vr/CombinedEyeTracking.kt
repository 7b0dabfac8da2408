/*
 * Holds one gaze origin and normalized gaze direction, each possibly null.
 */
package com.htc.vr

data class CombinedEyeTracking(
        var gazeOrigin: Vector3? = null,
        var gazeDirectionNormalized: Vector3? = null
)
