package com.htc.vr

/**
 * The possible status of battery.
 */
enum class BatteryStatus {
    /**
     * Unknown.
     */
    Unknown,
    /**
     * The battery is full.
     */
    Full,
    /**
     * The battery is charging.
     */
    Charging,
    /**
     * The battery is not charging.
     */
    NotCharging
}
