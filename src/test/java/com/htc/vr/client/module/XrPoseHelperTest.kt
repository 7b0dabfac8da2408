/*
 * Checks how applySpaceLocationFlags merges two flag sets.
 */
package com.htc.vr.client.module

import org.junit.Assert.assertEquals
import org.junit.Test

class XrPoseHelperTest {
    @Test
    fun validBitsNeedBothTrackedBitsEither() {
        // position valid (2) in both sets no orientation bit (1)
        assertEquals(2L, XrPoseHelper.applySpaceLocationFlags(2, 2))
        assertEquals(3L, XrPoseHelper.applySpaceLocationFlags(3, 3))
        assertEquals(1L, XrPoseHelper.applySpaceLocationFlags(3, 1))
        // Bit 1 is in both and kept, while tracked bits 4 and 8 are each in one and still kept, so
        // 1 + 4 + 8 = 13.
        assertEquals(13L, XrPoseHelper.applySpaceLocationFlags(5, 9))
    }
}
