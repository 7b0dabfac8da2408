/*
 * Maps the two hand model types to codes 1 and 2 and back.
 */
package com.htc.vr.hand

/** [HandModelType] enum */
enum class HandModelType(val value: Int) {
    WithoutController(1),
    WithController(2);

    companion object {
        fun getByValue(value: Int): HandModelType? {
            // Codes other than 1 and 2 give null.
            return values().firstOrNull { it.value == value }
        }
    }
}
