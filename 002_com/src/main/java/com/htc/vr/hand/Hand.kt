/*
 * Maps right and left hands to codes 1 and 2 and back.
 */
package com.htc.vr.hand

/**
 * [Hand] enum.
 */
enum class Hand(val value: Int) {
    RIGHT(1),
    LEFT(2);

    companion object {
        fun getByValue(value: Int): Hand? {
            // Code 0 or any other value gives null.
            return values().firstOrNull { it.value == value }
        }
    }
}
