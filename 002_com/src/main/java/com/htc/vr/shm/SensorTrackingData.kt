/*
 * Converts named motion tracking poses to and from a FlatBuffers vector of records held in shared
 * memory. Writer keeps a cache whose paths are fixed at construction. On each update it serializes
 * the whole cache again and hands the bytes to a RawBufferWriter, whose Bundle is exposed as
 * sharedMemory. Reader wraps a RawBufferReader built from such a Bundle. Each query reads the
 * latest buffer through tryReadLastUntil and parses it inside a callback. Every read gets
 * mStopped, which close completes.
 */
package com.htc.vr.shm

import android.os.Bundle
import android.util.Log

import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.fbs.RawSensorTracking
import com.htc.vr.fbs.RawSensorTrackingArray
import com.htc.vr.fbs.convertTo
import com.htc.vr.writeRaw

import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

object SensorTrackingData {
    private val TAG = "[${SensorTrackingData::class.java.simpleName}]"

    /**
     * One RawSensorTracking object is reused for every index. With a null path all records are
     * converted, and a duplicate name keeps the last record read.
     */
    fun RawSensorTrackingArray.convertTo(path: String?): Map<String, MotionTracking> {
        val ret = mutableMapOf<String, MotionTracking>()
        val data = RawSensorTracking()
        for (i in 0 until poseLength()) {
            val pose = pose(data, i)
            try {
                // Stops at the requested path, keeping the poses read so far
                if (path != null && pose.name() == path) {
                    ret[pose.name()] = pose.pose().convertTo(null)
                    return ret
                }
                ret[pose.name()] = pose.pose().convertTo(null)
            } catch (e: IndexOutOfBoundsException) {
                // The record is logged and skipped, and the loop goes on with the next index.
                Log.e(TAG, "${e.message}: len=${poseLength()} i=$i name=${pose.name()}")
            }
        }
        return ret
    }

    /**
     * Every query is a separate read, so two calls can see different published data.
     */
    class Reader(bundle: Bundle) : AutoCloseable {
        private val TAG = "[SensorTrackingData.${Reader::class.java.simpleName}]"
        private val mBuffer = RawBufferReader(bundle)
        private val mStopped = CompletableFuture<Unit>()

        /**
         * Computed on first access and then cached, so a later change in buffer size is not seen.
         * It stays 0 if the read does not run the callback or throws.
         */
        val capacity: Int
                by lazy {
                    var ret = 0
                    fun capacityUpdater(): (ByteBuffer) -> Unit {
                        return { buffer: ByteBuffer ->
                            buffer.position(0)
                            ret = buffer.capacity()
                        }
                    }
                    try {
                        mBuffer.mReader.tryReadLastUntil(mStopped, capacityUpdater())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    ret
                }

        /**
         * Returns the result of tryReadLastUntil, or false on an exception. When the size check
         * below refuses the copy, it only logs and does not change that result.
         */
        fun getRawBuffer(buffer: ByteBuffer): Boolean {
            fun rawBufferReader(outBuffer: ByteBuffer): (ByteBuffer) -> Unit {
                return { buffer: ByteBuffer ->
                    outBuffer.clear()

                    val capacity = buffer.capacity()
                    val limit = outBuffer.limit()

                    // The check uses the source capacity. For example, a 4096-byte source is
                    // refused for a destination with limit 2048 and copied into one with limit
                    // 8192.
                    if (capacity > limit) {
                        Log.e(TAG, """getRawBuffer: buffer.capacity($capacity) > outBuffer.limit($limit)""")
                    } else {
                        outBuffer.put(buffer)
                        // The limit becomes the source limit capped at the destination capacity,
                        // so a 1000-byte source in a 4096-byte buffer leaves limit 1000.
                        outBuffer.limit(buffer.limit().coerceAtMost(outBuffer.capacity()))
                        // Resets the position to 0 so the caller reads the copied bytes from the
                        // start.
                        outBuffer.rewind()
                    }
                }
            }

            return try {
                mBuffer.mReader.tryReadLastUntil(mStopped, rawBufferReader(buffer))
            } catch (e: Exception) {
                Log.e(TAG, e.toString(), e)
                false
            }
        }

        /**
         * Returns an empty map when the read fails or throws. The path goes to convertTo so that
         * conversion can stop at that record.
         */
        fun getMotionTracking(path: String?): Map<String, MotionTracking> {
            val poses = RawSensorTrackingArray()
            var ret: Map<String, MotionTracking> = emptyMap()
            fun motionTrackingReader(): (ByteBuffer) -> Unit {
                return { buffer: ByteBuffer ->
                    RawSensorTrackingArray.getRootAsRawSensorTrackingArray(buffer, poses)
                    ret = poses.convertTo(path)
                }
            }

            val ok = try {
                mBuffer.mReader.tryReadLastUntil(mStopped, motionTrackingReader())
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            return if (ok) ret else emptyMap()
        }

        /**
         * Exceptions from the read are not caught here, and a read that never runs the callback
         * yields an empty set. The set drops duplicate names.
         */
        fun getCapabilities(): Collection<String> {
            val ret = mutableSetOf<String>()
            val poses = RawSensorTrackingArray()
            mBuffer.mReader.tryReadLastUntil(mStopped) { buffer: ByteBuffer ->
                RawSensorTrackingArray.getRootAsRawSensorTrackingArray(buffer, poses)

                val track = RawSensorTracking()
                for (i in 0 until poses.poseLength()) {
                    val path = poses.pose(track, i).name()
                    ret.add(path)
                }
            }

            return ret
        }

        /**
         * mStopped is completed first, then the underlying reader is closed.
         */
        override fun close() {
            mStopped.complete(Unit)
            mBuffer.close()
        }
    }

    /**
     * The set of paths is fixed by items, and an update for any other path throws.
     */
    class Writer(items: Collection<String>) : AutoCloseable {
        private val cache = HashMap<String, MotionTracking>()
        /**
         * Shares the lock with sharedMemory and close, so the cache, builder and buffer are used
         * by one thread at a time.
         */
        @Synchronized
        fun updateRawBuffer(data: Map<String, MotionTracking>) {
            for (item in data) {
                // The check runs during the copy, so entries before an unknown path are already in
                // cache when the exception is thrown.
                if (!cache.containsKey(item.key)) throw IllegalArgumentException("Unknown path ${item.key}")
                cache[item.key] = item.value
            }

            // Clearing first makes each update serialize the full cache from scratch.
            mBuilder.clear()
            mBuilder.finish(cache.writeRaw(mBuilder))
            mBuffer.updateRawBuffer(mBuilder.dataBuffer())
        }

        /**
         * Serializes the map as a RawSensorTrackingArray and returns its offset. Names and poses
         * go into args first, because FlatBuffers cannot create them while a table is open.
         */
        internal fun Map<String, MotionTracking>.writeRaw(b: FlatBufferBuilder): Int {
            val args = mutableMapOf<Int, Int>().apply {
                for (m in this@writeRaw) {
                    this[b.createString(m.key)] = m.value.writeRaw(b)
                }
            }

            // Vector elements follow the insertion order of args, and each createString offset is
            // a distinct key.
            return b.createVectorOfTables(
                mutableListOf<Int>().apply {
                    for (arg in args) {
                        RawSensorTracking.startRawSensorTracking(b)
                        RawSensorTracking.addName(b, arg.key)
                        RawSensorTracking.addPose(b, arg.value)
                        add(RawSensorTracking.endRawSensorTracking(b))
                    }
                }.toIntArray()
            ).let {
                RawSensorTrackingArray.startRawSensorTrackingArray(b)
                RawSensorTrackingArray.addPose(b, it)
                RawSensorTrackingArray.endRawSensorTrackingArray(b)
            }
        }

        /**
         * Largest record, used only to size the buffers below.
         */
        internal val maxMotionTracking : MotionTracking by lazy { defaultMaxMotionTracking() }

        // Buffer sized for every item holding the largest motion tracking record
        private val maxTrackingBuffer : ByteBuffer by lazy {
            val builder = FlatBufferBuilder()
            builder.finish(items.associateWith { maxMotionTracking }.writeRaw(builder))
            builder.dataBuffer()
        }
        private val mBuilder = FlatBufferBuilder(maxTrackingBuffer)
        /**
         * Sized from maxTrackingBuffer, which relies on properties being initialized in
         * declaration order.
         */
        private val mBuffer = RawBufferWriter(
            "Sensor", maxTrackingBuffer.remaining())

        /**
         * Runs after the properties above. It seeds every path with an identity rotation and 0L
         * values, then publishes once, so the buffer holds every path before the first real
         * update.
         */
        init {
            for (item in items) {
                cache[item] = MotionTracking(null, Quaternion.identity, null, null, null, null, 0L, 0L, 0L)
            }
            // Passing cache itself is allowed, because the loop only replaces values of existing
            // keys, which is not a structural change during iteration.
            updateRawBuffer(cache)
        }

        /**
         * A Reader is constructed from a Bundle of this kind.
         */
        val sharedMemory : Bundle
        @Synchronized get() = mBuffer.sharedMemory

        @Synchronized
        override fun close() {
            mBuffer.close()
        }
    }
}
