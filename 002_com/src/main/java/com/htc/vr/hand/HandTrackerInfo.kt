package com.htc.vr.hand

/**
 * jointCount is set separately, so keep it equal to the sizes of both arrays.
 */
data class HandTrackerInfo(
    var handModelTypeBitMask: Long = 0L,
    var jointCount : Int = 0, // Number of joints in mapping array and valid flag array
    var jointMappingArray : MutableList<HandJoint> = mutableListOf(),  // Used to map source data joints into hand joints
    var jointValidFlagArray : MutableList<Long> = mutableListOf(), // Validity flags of each hand joint
    var attachedDevice: String? = null,
    var handModelFilename: String? = null,
) {
    /**
     * Bits for entries of jointValidFlagArray, e.g. 3 means position and orientation are both
     * valid. Convert with toLong() before masking.
     */
    enum class HandJointValidFlag(val value: Int) {
        PositionValid(1.shl(0)),
        OrientationValid(1.shl(1)),
    };

    @Suppress("PrivatePropertyName")
    enum class HandJoint(val value: Int) {
        /**
         * Values 0..25 match JointName one-to-one, so keep both enums in the same order.
         */
        Palm (0),
        Wrist (1),
        Thumb_Joint0 (2),
        Thumb_Joint1 (3),
        Thumb_Joint2 (4),
        Thumb_Tip (5),
        Index_Joint0 (6),
        Index_Joint1 (7),
        Index_Joint2 (8),
        Index_Joint3 (9),
        Index_Tip (10),
        Middle_Joint0 (11),
        Middle_Joint1 (12),
        Middle_Joint2 (13),
        Middle_Joint3 (14),
        Middle_Tip (15),
        Ring_Joint0 (16),
        Ring_Joint1 (17),
        Ring_Joint2 (18),
        Ring_Joint3 (19),
        Ring_Tip (20),
        Pinky_Joint0 (21),
        Pinky_Joint1 (22),
        Pinky_Joint2 (23),
        Pinky_Joint3 (24),
        Pinky_Tip (25),
    };
}
