/*
 * Checks that Battery calls its listener only when status, level or temperature actually changes,
 * and that a level outside zero to one is refused.
 */
package com.htc.vr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BatteryTest {
    private val events = mutableListOf<String>()
    private val listener = object : Battery.Listener {
        override fun onStatusChanged(status: Battery.Status) { events += "status $status" }
        override fun onLevelChanged(level: Float) { events += "level $level" }
        override fun onTemperatureChanged(current: Float) { events += "temperature $current" }
    }

    @Test
    fun listenerHearsOnlyChanges() {
        val battery = Battery(listener = listener)
        battery.status = Battery.Status.Charging
        battery.status = Battery.Status.Charging
        battery.level = 0.5f
        battery.level = 0.5f
        battery.temperature = 30f
        battery.temperature = 30f
        // Each setter ran twice with the same value, yet each appears once; the float prints as
        // 30.0.
        assertEquals(listOf("status Charging", "level 0.5", "temperature 30.0"), events)
    }

    @Test
    fun levelOutsideZeroToOneIsRefused() {
        val battery = Battery(listener = listener)
        assertThrows(IllegalArgumentException::class.java) { battery.level = 1.5f }
        // The refused write leaves level at 0 and fires no event.
        assertEquals(0f, battery.level)
        assertEquals(emptyList<String>(), events)
    }
}
