/*
 * Shares the latest motion-tracking record through shared memory, in one of two modes chosen by
 * the constructor argument. With no bundle the object is a writer: it creates the memory,
 * serializes each record with FlatBuffers and hands the memory out as a Bundle. With a bundle it
 * is a reader: it maps that memory and reads the most recent record, either decoded into a
 * MotionTracking or copied as raw bytes. Each public method checks the mode with check(), so
 * calling a method meant for the other mode throws IllegalStateException. Reads pass mStopped to
 * tryReadLastUntil, and close() completes mStopped before the reader's mapping is closed.
 */
package com.htc.vr.shm

import android.os.Bundle
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.core.Logger
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.convertTo
import com.htc.vr.writeRaw
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

class MotionTrackingData(bundle: Bundle? = null /* null as writer */) {

    /**
     * A record with identity vectors and counters of 1, serialized once below to size the writer's
     * storage.
     */
    private val mMaxMotionTracking by lazy {
        MotionTracking(
                Vector3.identity,
                Quaternion.identity,
                Vector3.identity,
                Vector3.identity,
                Vector3.identity,
                Vector3.identity,
                1L,
                1L,
                1L
        );
    }

    /**
     * Serialized bytes of that record, used both as mBuilder's initial storage and for the slot
     * size given to RawBufferWriter.
     */
    private val mMaxTrackingBuffer: ByteBuffer by lazy {
        val builder = FlatBufferBuilder()
        builder.finish(mMaxMotionTracking.writeRaw(builder))
        builder.dataBuffer()
    }

    /**
     * True only in writer mode (bundle was null); each public method branches on or checks it.
     */
    private var mWriterType = false

    private lateinit var mBuilder: FlatBufferBuilder

    private lateinit var mWriter: RawBufferWriter

    private lateinit var mReader: RawBufferReader

    /**
     * Initialized only in reader mode, so touching it on a writer throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mStopped: CompletableFuture<Unit>

    init {
        if (bundle == null) {
            mWriterType = true
            mBuilder = FlatBufferBuilder(mMaxTrackingBuffer)
            mWriter = RawBufferWriter("hmd", mMaxTrackingBuffer.remaining())
            Logger.i("updateRawBuffer with empty data ${MotionTracking()}")
            // Publishes a default record at once, so the ring holds data before the first real
            // update.
            updateRawBuffer(MotionTracking())
        } else {
            mWriterType = false
            mReader = RawBufferReader(bundle)
            mStopped = CompletableFuture<Unit>()
        }
    }

    val sharedMemory: Bundle
        get() {
            // Only the writer owns the memory; this Bundle is what a reader-mode instance is
            // constructed from.
            check(mWriterType)
            return mWriter.sharedMemory
        }

    fun updateRawBuffer(motionTracking: MotionTracking) {
        check(mWriterType)

        // The builder is reused, so clear() must come first or the new record would be appended to
        // the previous one.
        mBuilder.clear()
        mBuilder.finish(motionTracking.writeRaw(mBuilder))
        val buffer = mBuilder.dataBuffer()
        mWriter.updateRawBuffer(buffer)
    }

    fun getRawBuffer(motionTracking: MotionTracking?, trackingBuffer: ByteBuffer? = null): Boolean {
        check(!mWriterType)

        // motionTracking wins when both are given; with both null nothing is read and the result
        // is false.
        if (motionTracking != null) {
            return convertTo(motionTracking, mReader.mReader)
        } else if (trackingBuffer != null) {
            return copyTo(trackingBuffer, mReader.mReader)
        } else {
            return false
        }
    }

    fun convertTo(motionTracking: MotionTracking, reader: LockFreeRingBuffer.Reader): Boolean {
        check(!mWriterType)

        // A single table object serves as the accessor over the bytes read from the ring.
        val rawMotionTracking = RawMotionTracking()
        var read = false
        try {
            // Read errors are logged and reported as false, not rethrown.
            // The table reads the shared memory itself, so it is converted inside the read.
            read = reader.tryReadLastUntil(mStopped) { byteBuffer: ByteBuffer ->
                RawMotionTracking.getRootAsRawMotionTracking(byteBuffer, rawMotionTracking)
                rawMotionTracking.convertTo(motionTracking)
            }
        } catch (e: Exception) {
            Logger.w("[MotionTrackingData] $e")
            e.printStackTrace()
            return false
        }
        return read
    }

    private fun copyTo(trackingBuffer: ByteBuffer, reader: LockFreeRingBuffer.Reader): Boolean {
        check(!mWriterType)

        var read = false
        try {
            // trackingBuffer is cleared and refilled from position 0, ending with its position
            // after the data; if it is too small, put throws and the catch returns false.
            read = reader.tryReadLastUntil(mStopped) { src: ByteBuffer ->
                trackingBuffer.clear()
                trackingBuffer.put(src)
            }
        } catch (e: Exception) {
            Logger.w("[MotionTrackingData] $e")
            e.printStackTrace()
            return false
        }
        if (!read) return false
        return true
    }

    /**
     * A reader completes mStopped before closing its mapping; a writer just closes the memory it
     * created.
     */
    fun close() {
        if (mWriterType) {
            mWriter.close()
        } else {
            mStopped.complete(Unit)
            mReader.close()
        }
    }

}
