/*
 * Maps hand gestures to integer codes and back; codes 9 to 0x1F have no constant.
 */
package com.htc.vr.hand

/**
 * [GestureType] enum.
 */
enum class GestureType(val value: Int) {
    INVALID(0),
    UNKNOWN(1),

    FIST(2),
    FIVE(3),
    OK(4),
    THUMB_UP(5),
    INDEX_UP(6),
    PALM_PINCH(7),

    YEAH(8),

    // Reserved
    RESERVED1(0x20),
    RESERVED2(0x21),
    RESERVED3(0x22),
    RESERVED4(0x23),
    RESERVED5(0x24),
    RESERVED6(0x25),
    RESERVED7(0x26),
    RESERVED8(0x27),
    RESERVED9(0x28),
    RESERVED10(0x29);

    companion object {
        fun getByValue(value: Int): GestureType? {
            // A linear scan; codes with no constant, such as 9 or values above 0x29, give null
            // rather than UNKNOWN.
            return values().firstOrNull { it.value == value }
        }
    }
}
