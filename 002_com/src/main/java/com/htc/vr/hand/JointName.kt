/*
 * Numbers the 26 hand joints from PALM at 0 to PINKY_TIP at 25, so each value equals its ordinal.
 */
package com.htc.vr.hand

@Suppress("PrivatePropertyName")
enum class JointName(val value: Int) {
    PALM (0),
    WRIST(1),
    THUMB_JOINT0(2),
    THUMB_JOINT1 (3),
    THUMB_JOINT2 (4),
    THUMB_TIP (5),
    INDEX_JOINT0 (6),
    INDEX_JOINT1 (7),
    INDEX_JOINT2 (8),
    INDEX_JOINT3 (9),
    INDEX_TIP (10),
    MIDDLE_JOINT0 (11),
    MIDDLE_JOINT1 (12),
    MIDDLE_JOINT2 (13),
    MIDDLE_JOINT3 (14),
    MIDDLE_TIP (15),
    RING_JOINT0 (16),
    RING_JOINT1 (17),
    RING_JOINT2 (18),
    RING_JOINT3 (19),
    RING_TIP (20),
    PINKY_JOINT0 (21),
    PINKY_JOINT1 (22),
    PINKY_JOINT2 (23),
    PINKY_JOINT3 (24),
    PINKY_TIP (25),
    ;

    companion object {
        /**
         * Scans values(), which builds a new array on every call, and returns null for any value
         * outside 0..25: 5 gives THUMB_TIP, 26 gives null.
         */
        fun getByValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
