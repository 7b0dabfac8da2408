/*
 * Publishes motion tracking samples to a named shared-memory region laid out as a lock-free ring
 * buffer of `HISTORY_COUNT` fixed-size slots, each holding one FlatBuffers `RawMotionTracking`
 * record. The slot size comes from a sample with every optional field set, so a sample with fewer
 * fields fits. Construction allocates and maps the memory, parses the ring from its single
 * section, and fills every slot with a timestamp-only record. `updateMotionTracking` serializes
 * into one reused builder and writes the next slot, and `clear` overwrites all slots. Both are
 * synchronized because they share the builder and the writer.
 */
package com.htc.vr.shm

import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.core.Logger
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.writeRaw
import java.nio.ByteBuffer

/**
 * Number of ring slots, which is also how many writes `clear` makes.
 */
private const val HISTORY_COUNT = 20

private const val TAG = "[MotionTrackingBuffer]"

class MotionTrackingBuffer : AutoCloseable {
    private val mBuilder: FlatBufferBuilder

    private val mWriter: LockFreeRingBuffer.Writer

    val sharedMemory: SharedMemory

    init {
        val emptyFlatbuffer: ByteBuffer = createMaxMotionTracking()
        // Bytes from position to limit are the finished record's size and become each slot's size.
        val emptyMotionTrackingSize = emptyFlatbuffer.remaining()
        // The limit is used only as the builder's starting capacity, so most updates need no
        // regrowth.
        mBuilder = FlatBufferBuilder(emptyFlatbuffer.limit())
        val builder = SharedBuffer.Builder()
        // One section: 20 slots, each the size of the all-fields record.
        builder.addSection(LockFreeRingBuffer.Builder(HISTORY_COUNT, emptyMotionTrackingSize))
        Logger.i("$TAG create buffer size: ${builder.totalSize} " +
                "($emptyMotionTrackingSize x $HISTORY_COUNT)")

        sharedMemory = SharedMemory.create(builder.totalSize, "motion-tracking")
        val buffer = builder.build(sharedMemory.mapReadWrite())
        // `!!` throws during construction if section 0 does not parse as a ring buffer.
        val ringBuffer = LockFreeRingBuffer.parse(buffer.section(0))!!
        mWriter = ringBuffer.Writer()
        // Every slot holds a valid empty record before any reader sees the memory.
        clear()
    }

    @Synchronized
    fun updateMotionTracking(motionTracking: MotionTracking) {
        // Resetting lets one builder serve every update without reallocating.
        mBuilder.clear()
        RawMotionTracking.startRawMotionTracking(mBuilder)
        // Null fields are left out, so the record can be shorter than its slot.
        motionTracking.position?.let {
            RawMotionTracking.addPosition(mBuilder, it.writeRaw(mBuilder))
        }
        motionTracking.orientation?.let {
            RawMotionTracking.addOrientation(mBuilder, it.writeRaw(mBuilder))
        }
        motionTracking.linearVelocity?.let {
            RawMotionTracking.addLinearVelocity(mBuilder, it.writeRaw(mBuilder))
        }
        motionTracking.angularVelocity?.let {
            RawMotionTracking.addAngularVelocity(mBuilder, it.writeRaw(mBuilder))
        }
        motionTracking.linearAcceleration?.let {
            RawMotionTracking.addLinearAcceleration(mBuilder, it.writeRaw(mBuilder))
        }
        motionTracking.angularAcceleration?.let {
            RawMotionTracking.addAngularAcceleration(mBuilder, it.writeRaw(mBuilder))
        }
        RawMotionTracking.addTimestamp(mBuilder, motionTracking.timestamp)
        val end = RawMotionTracking.endRawMotionTracking(mBuilder)
        mBuilder.finish(end)
        // `dataBuffer` starts at the finished data, so `put` copies exactly the record's bytes
        // into the slot.
        mWriter.write { buffer: ByteBuffer -> buffer.put(mBuilder.dataBuffer()) }
    }

    @Synchronized
    fun clear() {
        val motionTracking = createEmptyMotionTracking()
        // Twenty writes move once around the ring, so every slot is overwritten.
        for (i in 0 until HISTORY_COUNT) {
            mWriter.write { buffer: ByteBuffer -> buffer.put(motionTracking) }
        }
    }

    /**
     * Only the timestamp, 0, is set.
     */
    private fun createEmptyMotionTracking(): ByteArray {
        val builder = FlatBufferBuilder()
        RawMotionTracking.startRawMotionTracking(builder)
        RawMotionTracking.addTimestamp(builder, 0L)
        val end = RawMotionTracking.endRawMotionTracking(builder)
        builder.finish(end)
        return builder.sizedByteArray()
    }

    /**
     * Sets every optional field so the result's size is an upper bound for any record built in
     * `updateMotionTracking`.
     */
    private fun createMaxMotionTracking(): ByteBuffer {
        val builder = FlatBufferBuilder()
        RawMotionTracking.startRawMotionTracking(builder)
        RawMotionTracking.addPosition(builder, Vector3.identity.writeRaw(builder))
        RawMotionTracking.addOrientation(builder, Quaternion.identity.writeRaw(builder))
        RawMotionTracking.addLinearVelocity(builder, Vector3.identity.writeRaw(builder))
        RawMotionTracking.addAngularVelocity(builder, Vector3.identity.writeRaw(builder))
        RawMotionTracking.addLinearAcceleration(builder, Vector3.identity.writeRaw(builder))
        RawMotionTracking.addAngularAcceleration(builder, Vector3.identity.writeRaw(builder))
        RawMotionTracking.addTimestamp(builder, 123L)
        val end = RawMotionTracking.endRawMotionTracking(builder)
        builder.finish(end)
        return builder.dataBuffer()
    }

    override fun close() {
        // The writer still points into this memory, so nothing may be written after `close`.
        sharedMemory.close()
    }
}
