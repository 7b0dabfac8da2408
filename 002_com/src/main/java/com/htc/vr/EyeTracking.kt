/*
 * Per-eye and combined eye tracking samples, a timestamp, and one validity bit mask for each
 * sample.
 */
package com.htc.vr

data class EyeTracking(
        var left: SingleEyeTracking? = null,
        var right: SingleEyeTracking? = null,
        var combined: CombinedEyeTracking? = null,
        var timestamp: Long = 0,
        var left_valid_bit_mask: Long = 0,
        var right_valid_bit_mask: Long = 0,
        var combined_valid_bit_mask: Long = 0
) {
    companion object {
        /**
         * Single-bit flags for the masks; origin plus direction valid gives 1 or 2 = 3.
         */
        const val GAZE_ORIGIN_VALID: Long = 1
        const val GAZE_DIRECTION_VALID: Long = 2
        const val PUPIL_DIAMETER_VALID: Long = 4
        const val EYE_OPENNESS_VALID: Long = 8
        const val PUPIL_POSITION_VALID: Long = 16
    }
}
