/*
 * Creates named shared memory that holds a single section: a lock-free ring buffer of BUFFER_COUNT
 * slots, each size bytes. The memory is mapped read-write and a writer is kept on that section.
 * updateRawBuffer copies a buffer's remaining bytes into the slot the ring writer provides, and
 * sharedMemory exports the region as a Bundle for readers.
 */
package com.htc.vr.shm

import android.os.Bundle
import com.htc.vr.core.Logger
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import java.nio.ByteBuffer

class RawBufferWriter(name: String, size: Int) : AutoCloseable {
    var mWriter: LockFreeRingBuffer.Writer
    var mSharedMemory: SharedMemory

    init {
        Logger.i("RawBufferWriter create function size = ${size}")
        val builder = SharedBuffer.Builder()
        builder.addSection(LockFreeRingBuffer.Builder(BUFFER_COUNT, size))
        // totalSize is read only after the section is added, so the memory is large enough for it.
        mSharedMemory = SharedMemory.create(builder.totalSize, name)
        val buffer = builder.build(mSharedMemory.mapReadWrite())
        mWriter = LockFreeRingBuffer.parse(buffer.section(0))!!.Writer()
    }

    /**
     * The source buffer is consumed, leaving its position at its limit; more than size bytes would
     * overflow the slot.
     */
    fun updateRawBuffer(buffer: ByteBuffer) {
        mWriter.write { dst: ByteBuffer ->
            dst.put(buffer)
        }
    }

    val sharedMemory: Bundle
        get() = mSharedMemory.toBundle()

    override fun close() {
        mSharedMemory.close()
    }
}
