/*
 * Maps each finger to an integer code from 1 to 5 and back.
 */
package com.htc.vr.hand

/**
 * [FingerType] enum.
 */
enum class FingerType(val value: Int) {
    Thumb(1),
    Index(2),
    Middle(3),
    Ring(4),
    Pinky(5);

    companion object {
        fun getByValue(value: Int): FingerType? {
            // Codes with no match, such as 0, give null.
            return values().firstOrNull { it.value == value }
        }
    }
}
