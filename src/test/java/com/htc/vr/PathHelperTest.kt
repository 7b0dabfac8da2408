/*
 * Checks that PathHelper parses an input path string into its parts, builds a path back from them,
 * and returns null for strings it cannot parse.
 */
package com.htc.vr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathHelperTest {
    @Test
    fun pathSplitsIntoItsPartsAndJoinsBack() {
        val name = "/user/hand/left/input/trigger_left/click"
        val path = PathHelper.create(name) as XrActionPath
        // "trigger_left" splits into identifier Trigger and location Left, while "/hand/left"
        // gives user Left.
        assertEquals(XrActionPath(XrUser.Left, XrIdentifier.Trigger, "click", XrLocation.Left), path)
        assertEquals(name, path.path)
    }

    @Test
    fun stickWithoutComponentIsItsAxis() {
        assertEquals("/input/thumbstick/axis", PathHelper.create(XrIdentifier.Thumbstick)!!.path)
        // A thumbstick with no component becomes its axis path; a trigger with no component throws
        // instead.
        assertThrows(IllegalArgumentException::class.java) { PathHelper.create(XrIdentifier.Trigger) }
    }

    @Test
    fun malformedPathGivesNull() {
        assertNull(PathHelper.create("/user//hand/input/trigger/click"))
        assertNull(PathHelper.create("/user/hand/left/input/Trigger/click"))
    }
}
