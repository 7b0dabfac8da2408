/*
 * Round-trips one MotionTracking record through shared memory: one MotionTrackingData writes it,
 * and a second built from the writer's sharedMemory bundle must read back an equal record.
 */
package com.htc.vr.shm

import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MotionTrackingDataTest {
    @Test
    fun recordWrittenThroughShmReadsBackEqual() {
        val writer = MotionTrackingData()
        val record = MotionTracking(
            Vector3(1f, 2f, 3f), Quaternion(0f, 0f, 0.6f, 0.8f), null, null, null, null, 42L, 15L, 0L
        )
        writer.updateRawBuffer(record)

        val reader = MotionTrackingData(writer.sharedMemory)
        val read = MotionTracking()
        // getRawBuffer fills read in place, and its true result is checked before the fields are
        // compared.
        assertTrue(reader.getRawBuffer(read))
        assertEquals(record, read)
        reader.close()
        writer.close()
    }
}
