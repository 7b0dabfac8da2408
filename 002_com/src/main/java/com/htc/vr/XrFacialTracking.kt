/*
 * Carries one facial tracking sample as a mutable data holder, plus two sets of integer index
 * constants for eye and lip expressions. The fields are plain vars with no checks, so this class
 * does not keep count and the size of weightings in step; callers set both. Because it is a data
 * class, copy() is shallow and a copy shares the same weightings list.
 */
package com.htc.vr

/**
 * The defaults give a zero timestamp, an inactive state, a zero count and a new empty list for
 * each instance.
 */
data class XrFacialTracking(var timestamp: Long = 0,
                            var is_active: Boolean = false,
                            var count: Int = 0,
                            var weightings: MutableList<Float> = ArrayList()) {
    /**
     * Declared in the companion so they are reachable as XrFacialTracking.<name> without an
     * instance; const makes them compile-time values.
     */
    companion object {
        /**
         * Eye indices run from 0 to 13 and lip indices from 0 to 36, so the two sets overlap and
         * an index alone does not tell which set it comes from.
         */
        const val XR_EYE_EXPRESSION_LEFT_BLINK_HTC = 0
        const val XR_EYE_EXPRESSION_LEFT_WIDE_HTC = 1
        const val XR_EYE_EXPRESSION_RIGHT_BLINK_HTC = 2
        const val XR_EYE_EXPRESSION_RIGHT_WIDE_HTC = 3
        const val XR_EYE_EXPRESSION_LEFT_SQUEEZE_HTC = 4
        const val XR_EYE_EXPRESSION_RIGHT_SQUEEZE_HTC = 5
        const val XR_EYE_EXPRESSION_LEFT_DOWN_HTC = 6
        const val XR_EYE_EXPRESSION_RIGHT_DOWN_HTC = 7
        const val XR_EYE_EXPRESSION_LEFT_OUT_HTC = 8
        const val XR_EYE_EXPRESSION_RIGHT_IN_HTC = 9
        const val XR_EYE_EXPRESSION_LEFT_IN_HTC = 10
        const val XR_EYE_EXPRESSION_RIGHT_OUT_HTC = 11
        const val XR_EYE_EXPRESSION_LEFT_UP_HTC = 12
        const val XR_EYE_EXPRESSION_RIGHT_UP_HTC = 13
        /**
         * Equals the number of eye indices, one past the last one, 13.
         */
        const val XR_FACIAL_EXPRESSION_EYE_COUNT_HTC = 14
        const val XR_LIP_EXPRESSION_JAW_RIGHT_HTC = 0
        const val XR_LIP_EXPRESSION_JAW_LEFT_HTC = 1
        const val XR_LIP_EXPRESSION_JAW_FORWARD_HTC = 2
        const val XR_LIP_EXPRESSION_JAW_OPEN_HTC = 3
        const val XR_LIP_EXPRESSION_MOUTH_APE_SHAPE_HTC = 4
        const val XR_LIP_EXPRESSION_MOUTH_UPPER_RIGHT_HTC = 5
        const val XR_LIP_EXPRESSION_MOUTH_UPPER_LEFT_HTC = 6
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_RIGHT_HTC = 7
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_LEFT_HTC = 8
        const val XR_LIP_EXPRESSION_MOUTH_UPPER_OVERTURN_HTC = 9
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_OVERTURN_HTC = 10
        const val XR_LIP_EXPRESSION_MOUTH_POUT_HTC = 11
        const val XR_LIP_EXPRESSION_MOUTH_SMILE_RIGHT_HTC = 12
        const val XR_LIP_EXPRESSION_MOUTH_SMILE_LEFT_HTC = 13
        const val XR_LIP_EXPRESSION_MOUTH_SAD_RIGHT_HTC = 14
        const val XR_LIP_EXPRESSION_MOUTH_SAD_LEFT_HTC = 15
        const val XR_LIP_EXPRESSION_CHEEK_PUFF_RIGHT_HTC = 16
        const val XR_LIP_EXPRESSION_CHEEK_PUFF_LEFT_HTC = 17
        const val XR_LIP_EXPRESSION_CHEEK_SUCK_HTC = 18
        const val XR_LIP_EXPRESSION_MOUTH_UPPER_UPRIGHT_HTC = 19
        const val XR_LIP_EXPRESSION_MOUTH_UPPER_UPLEFT_HTC = 20
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_DOWNRIGHT_HTC = 21
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_DOWNLEFT_HTC = 22
        const val XR_LIP_EXPRESSION_MOUTH_UPPER_INSIDE_HTC = 23
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_INSIDE_HTC = 24
        const val XR_LIP_EXPRESSION_MOUTH_LOWER_OVERLAY_HTC = 25
        const val XR_LIP_EXPRESSION_TONGUE_LONGSTEP1_HTC = 26
        const val XR_LIP_EXPRESSION_TONGUE_LEFT_HTC = 27
        const val XR_LIP_EXPRESSION_TONGUE_RIGHT_HTC = 28
        const val XR_LIP_EXPRESSION_TONGUE_UP_HTC = 29
        const val XR_LIP_EXPRESSION_TONGUE_DOWN_HTC = 30
        const val XR_LIP_EXPRESSION_TONGUE_ROLL_HTC = 31
        const val XR_LIP_EXPRESSION_TONGUE_LONGSTEP2_HTC = 32
        const val XR_LIP_EXPRESSION_TONGUE_UPRIGHT_MORPH_HTC = 33
        const val XR_LIP_EXPRESSION_TONGUE_UPLEFT_MORPH_HTC = 34
        const val XR_LIP_EXPRESSION_TONGUE_DOWNRIGHT_MORPH_HTC = 35
        const val XR_LIP_EXPRESSION_TONGUE_DOWNLEFT_MORPH_HTC = 36
        /**
         * Likewise one past the last lip index, 36, giving 37 entries.
         */
        const val XR_FACIAL_EXPRESSION_LIP_COUNT_HTC = 37
    }
}
