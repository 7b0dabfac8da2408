/*
 * Drives an InputDevice whose capability allows only a click on Trigger, an axis on Thumbstick and
 * a pose on Aim, recording each listener call as a string. It checks that a repeated state is
 * stored but not reported, and that inputs outside the capability throw.
 */
package com.htc.vr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputDeviceTest {
    private val events = mutableListOf<String>()
    /**
     * JUnit makes a new instance per test, so each test gets a fresh device and an empty event
     * list.
     */
    private val device = InputDevice.create(
        InputDevice.Information(mutableMapOf(
            InputDevice.Action.Click to setOf(InputDevice.Type.Trigger),
            InputDevice.Action.Axis to setOf(InputDevice.Type.Thumbstick),
            InputDevice.Action.Pose to setOf(InputDevice.Type.Aim))),
        listener = object : InputDevice.Listener {
            override fun onClick(input: InputDevice.Type, state: InputDevice.BooleanState) { events += "click $input ${state.value}" }
            override fun onTouch(input: InputDevice.Type, state: InputDevice.BooleanState) { events += "touch $input" }
            override fun onValue(input: InputDevice.Type, state: InputDevice.FloatState) { events += "value $input" }
            override fun onPose(input: InputDevice.Type, state: InputDevice.BooleanState) { events += "pose $input ${state.value}" }
            override fun onAxis(input: InputDevice.Type, state: InputDevice.Vector2fState) { events += "axis $input ${state.value.x}" }
        })

    @Test
    fun listenerHearsOnlyChangesButLatestStateIsKept() {
        device.setClickState(InputDevice.Type.Trigger, true, 10)
        device.setClickState(InputDevice.Type.Trigger, true, 11)
        device.setClickState(InputDevice.Type.Trigger, false, 12)
        device.setAxisState(InputDevice.Type.Thumbstick, Vector2(0.5f, 0f), 10)
        device.setAxisState(InputDevice.Type.Thumbstick, Vector2(0.5f, 0f), 11)
        device.setPoseState(InputDevice.Type.Aim, true)
        device.setPoseState(InputDevice.Type.Aim, true)
        // Trigger true at 10 and again at 11 reports once, then false reports again; the repeated
        // axis and pose report once each.
        assertEquals(listOf("click Trigger true", "click Trigger false", "axis Thumbstick 0.5", "pose Aim true"), events)

        val state = InputDevice.Vector2fState()
        assertTrue(device.getAxisState(InputDevice.Type.Thumbstick, state))
        // The stored state carries time 11 from the second, unreported call, so a repeat still
        // updates the timestamp.
        assertEquals(InputDevice.Vector2fState(Vector2(0.5f, 0f), 11), state)
    }

    @Test
    fun inputOutsideTheCapabilityIsRefused() {
        assertThrows(IllegalArgumentException::class.java) { device.setClickState(InputDevice.Type.A, true, 1) }
        // Trigger is declared only for Click, so reading it as a value is refused just like
        // writing the undeclared A.
        assertThrows(IllegalArgumentException::class.java) { device.getValueState(InputDevice.Type.Trigger, InputDevice.FloatState()) }
        assertEquals(emptyList<String>(), events)
    }
}
