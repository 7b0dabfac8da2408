/*
 * Drives a NopInputMapper with a trigger input request and controller devices, and records every
 * mapping it passes on through onChange. The first test shows that the request is held until a
 * device is added, and is then sent with the bumper key as its key. The second test shows that
 * when the same device changes to another type, the mapping is sent again under the new type.
 */
package com.htc.vr.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NopInputMapperTest {
    private val sent = mutableListOf<Pair<Int, Map<InputAttribute, InputAttribute>>>()
    // Records each mapping on its way to InputMapper.nativeSet.
    private val mapper = object : NopInputMapper(RuntimeEnvironment.getApplication(), null, null) {
        override fun onChange(deviceType: Int, setup: HashMap<InputAttribute, InputAttribute>) {
            // The mapping is stored as a copy, so later changes the mapper makes to setup cannot
            // alter what was recorded.
            sent += deviceType to HashMap(setup)
            super.onChange(deviceType, setup)
        }
    }
    /**
     * The requested attribute. The tests check that this very instance becomes the mapped value.
     */
    private val trigger = InputAttribute(17, 4, 2)
    // id 5, right hand (2), bumper (9) and trigger (17) press, trigger analog
    private val right = DeviceInformation(5, 2, (1 shl 9) or (1 shl 17), 0, 1 shl 17)

    @Test
    fun triggerRequestGoesToNativeOnTheBumperKeyOnceTheDeviceIsThere() {
        mapper.setInputRequest(2, arrayOf(trigger))
        // With no device added yet, the request has nothing to map onto and nothing is sent.
        assertTrue(sent.isEmpty())
        mapper.add(right)
        // single() fails the test unless adding the device sent exactly one mapping.
        val (type, map) = sent.single()
        assertEquals(2, type)
        val (key, value) = map.entries.single()
        // The key is built on the bumper id 9 from the device's press mask, not on the requested
        // trigger id 17.
        assertEquals(InputAttribute(9, 1, 0), key)
        assertEquals(1, key.capability)
        // assertSame requires the value to be the request object itself, not an equal copy.
        assertSame(trigger, value)
    }

    @Test
    fun mappingFollowsTheDeviceToTheOtherHand() {
        mapper.setInputRequest(2, arrayOf(trigger))
        mapper.add(right)
        // The same id 5 and masks as right, but with type 3 instead of 2.
        mapper.onDeviceTypeChanged(arrayOf(DeviceInformation(5, 3, (1 shl 9) or (1 shl 17), 0, 1 shl 17)))
        // last() takes the mapping sent after the type change, which follows the one sent when the
        // device was added.
        val (type, map) = sent.last()
        assertEquals(3, type)
        assertSame(trigger, map.values.single())
    }
}
