/*
 * Writes a MotionTracking with writeRaw, reads it back as a RawMotionTracking and checks that
 * convertTo gives an equal record. Two cases: all fields set with no target, and a sparse record
 * converted into a target that held every field, so fields left out must be cleared.
 */
package com.htc.vr.fbs

import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.writeRaw
import org.junit.Assert.assertEquals
import org.junit.Test

class ConvertToTest {
    private fun roundTrip(record: MotionTracking, target: MotionTracking?): MotionTracking {
        val builder = FlatBufferBuilder()
        // finish writes the root offset; dataBuffer then starts at the root, which
        // getRootAsRawMotionTracking needs.
        builder.finish(record.writeRaw(builder))
        return RawMotionTracking.getRootAsRawMotionTracking(builder.dataBuffer()).convertTo(target)
    }

    @Test
    fun motionTrackingWrittenByExtConvertsBackEqual() {
        val full = MotionTracking(
            Vector3(1f, 2f, 3f), Quaternion(0.1f, 0.2f, 0.3f, 0.9f),
            Vector3(4f, 5f, 6f), Vector3(7f, 8f, 9f), Vector3(10f, 11f, 12f), Vector3(13f, 14f, 15f),
            123456789L, 0L, 3L
        )
        assertEquals(full, roundTrip(full, null))

        // Fields left out come back null, also in a target that held values before.
        val sparse = MotionTracking(orientation = Quaternion.identity, timestamp = 5L)
        assertEquals(sparse, roundTrip(sparse, full.copy()))
    }
}
