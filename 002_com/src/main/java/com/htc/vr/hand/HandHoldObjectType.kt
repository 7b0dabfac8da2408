package com.htc.vr.hand

/**
 * Enum [HandHoldObjectType] type.
 */
enum class HandHoldObjectType(val value: Int) {
    None(0), /**< Nothing hold */
    Gun(1), /**< Holds a gun  */
    OCSpray(2), /**< Holds a OC spray */
    LongGun(3), /**< Holds a long gun */
    Baton(4), /**< Holds a baton */
    FlashLight(5); /**< Holds a flash light */

    companion object {
        /**
         * Returns null for unlisted values, while 0 maps to None rather than null.
         */
        fun getByValue(value: Int): HandHoldObjectType? {
            return HandHoldObjectType.values().firstOrNull { it.value == value }
        }
    }
}
