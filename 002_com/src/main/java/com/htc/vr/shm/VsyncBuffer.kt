/*
 * Publishes vsync timestamps and ids through a ring buffer of HISTORY_COUNT slots in named shared
 * memory, with each slot holding one RawVsync FlatBuffers record. The creating side calls create,
 * which allocates the memory, maps it read-write and fills every slot with a zero record, then
 * calls updateVsync. Another holder wraps the same memory through adopt, using a read-only
 * mapping. Readers take the newest record with getVsync and can block on waitVsync until the ring
 * buffer changes.
 */
package com.htc.vr.shm

import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.core.Logger
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.RawVsync
import java.nio.ByteBuffer

class VsyncBuffer private constructor(
    val sharedMemory: SharedMemory,
    private val mRingBuffer: LockFreeRingBuffer
) : AutoCloseable {

    /**
     * Initial capacity is the encoded size of a record whose two fields are both Long.MAX_VALUE,
     * the largest record this class builds.
     */
    private val mBuilder = FlatBufferBuilder(createMaxVsync().limit())
    private val mWriter = mRingBuffer.Writer()
    private val mReader = mRingBuffer.Reader()

    @Synchronized
    fun updateVsync(timestamp: Long, id: Long) {
        // Resets the shared builder so each record starts empty; @Synchronized stops concurrent
        // callers from interleaving on it.
        mBuilder.clear()
        RawVsync.startRawVsync(mBuilder)
        RawVsync.addTimestamp(mBuilder, timestamp)
        RawVsync.addId(mBuilder, id)
        mBuilder.finish(RawVsync.endRawVsync(mBuilder))
        mWriter.write { buf ->
            buf.put(mBuilder.dataBuffer())
        }
    }

    @Synchronized
    fun clear() {
        val buf = createEmptyVsync()
        // Writes the zero record into each of the HISTORY_COUNT slots, so a read before the first
        // updateVsync yields timestamp 0.
        for (i in 0 until HISTORY_COUNT) {
            mWriter.write { byteBuffer -> byteBuffer.put(buf) }
        }
    }

    @Synchronized
    fun getVsync(): Long {
        var vsync: Long = 0
        // Retry until the latest entry is read consistently
        while (!mReader.tryReadLast {
                // Only the timestamp is decoded; the id is not returned.
                vsync = RawVsync.getRootAsRawVsync(it).timestamp()
            }) {
        }
        return vsync
    }

    fun waitVsync() {
        mRingBuffer.waitChange()
    }

    fun cancelWait() {
        mRingBuffer.cancelWait()
    }

    override fun close() {
        sharedMemory.close()
    }

    companion object {

        fun create(): VsyncBuffer {
            val vsync = createMaxVsync()
            val vsyncSize = vsync.remaining()

            val sharedBuffer = SharedBuffer.Builder()
            sharedBuffer.addSection(
                LockFreeRingBuffer.Builder(
                    HISTORY_COUNT,
                    vsync.remaining()
                )
            )
            Logger.i(
                "$TAG create buffer size: ${sharedBuffer.totalSize} (${vsyncSize} x ${HISTORY_COUNT})"
            )
            val mem = SharedMemory.create(sharedBuffer.totalSize, "vsync")
            val shm = sharedBuffer.build(mem.mapReadWrite())
            // Section 0 is the only section added above; a failed parse throws
            // NullPointerException through !!.
            val rb = LockFreeRingBuffer.parse(shm.section(0))!!
            return VsyncBuffer(mem, rb).also {
                it.clear()
            }
        }

        fun adopt(sharedMemory: SharedMemory): VsyncBuffer {
            Logger.i("$TAG adopt sharedMemory: $sharedMemory")
            // Expects the layout that create builds, with the ring buffer in section 0; !! throws
            // if parsing fails.
            val shm = SharedBuffer.parse(sharedMemory.mapReadOnly())!!
            val rb = LockFreeRingBuffer.parse(shm.section(0))!!
            return VsyncBuffer(sharedMemory, rb)
        }

        private fun createEmptyVsync(): ByteArray {
            return FlatBufferBuilder().run {
                RawVsync.startRawVsync(this)
                RawVsync.addTimestamp(this, 0)
                RawVsync.addId(this, 0)
                finish(RawVsync.endRawVsync(this))
                sizedByteArray()
            }
        }

        private fun createMaxVsync(): ByteBuffer {
            return FlatBufferBuilder().run {
                RawVsync.startRawVsync(this)
                RawVsync.addTimestamp(this, Long.MAX_VALUE)
                RawVsync.addId(this, Long.MAX_VALUE)
                finish(RawVsync.endRawVsync(this))
                dataBuffer()
            }
        }
    }
}

private const val TAG = "[VsyncBuffer]"
private const val HISTORY_COUNT = 100
