/*
 * Wraps a single eye calibration outcome, defaulting to FAILED until set.
 */
package com.htc.vr

data class EyeCalibrationResult(
        var result: EyeTrackingResult = EyeTrackingResult.FAILED
)
