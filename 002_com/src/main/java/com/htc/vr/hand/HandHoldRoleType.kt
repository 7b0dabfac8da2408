/*
 * Maps hold roles to codes 0 to 2 and back; None takes code 0.
 */
package com.htc.vr.hand

/**
 * Enum [HandHoldRoleType] type.
 */
enum class HandHoldRoleType(val value: Int) {
    None(0),
    MainHold(1),
    SideHold(2),

    ;

    companion object {
        fun getByValue(value: Int): HandHoldRoleType? {
            // Any other code gives null.
            return values().firstOrNull { it.value == value }
        }
    }
}
