package com.htc.vr.core.jni

import com.htc.vr.core.ext.nativeOrder
import java.nio.ByteBuffer
import java.util.concurrent.Future

/**
 * Lock-Free Single Buffer
 *
 * This class is a wrapper implementation of the SPSC lock-free buffer.
 * Writer records and Reader records cannot be returned mutually through function calls; Users are responsible to
 * define channel flow.
 *
 * @property mHandle Handle
 * @property backend Backend
 */
class LockFreeSingleBuffer private constructor(private val mHandle: Long, internal val backend: ByteBuffer) {

    /** Native payload area, the source of every duplicated payload view */
    private val mPayload: ByteBuffer = nGetPayload(mHandle).nativeOrder()

    /**
     * Data State
     *
     * @property sequence Sequence
     */
    data class State internal constructor(internal var sequence: Int = 0)

    /**
     * Writer Channel
     *
     * @constructor Create empty Writer
     */
    inner class Writer {

        /** State record, potentially be accessed by native code (e.g. [sequence] registered via [nInitState]). */
        private val mState = State()

        /** Async buffer writer, after a successful writing, no change of data is expected */
        private val mPayload: ByteBuffer = payload()

        /**
         * Write payload data, whilst data integrity is promised.
         *
         * @param writeBlock Write block
         */
        fun write(writeBlock: (ByteBuffer) -> Unit) {
            // The writer must bracket every change between beginWrite and endWrite on its own
            // state, so readers can tell a finished write from one in progress.
            beginWrite(mState)

            writeBlock(mPayload)

            endWrite(mState)
        }
    }

    /**
     * Reader Channel
     *
     * @constructor Create empty Reader
     */
    inner class Reader {

        /** State record, potentially be accessed by native code (e.g. [sequence] registered via [nInitState]). */
        private val mState = State()

        /** Readonly async buffer reader, no any modification is expected. */
        private val mPayload: ByteBuffer = payload(readOnly = true)

        /**
         * Try reading current data, whilst a reading failure is indicated if concurrent writing is congested.
         *
         * @param readBlock Read block
         * @return {@code true} for a success reading, {@code false} otherwise
         */
        fun tryRead(readBlock: (ByteBuffer) -> Unit): Boolean {
            // If a write is in progress, readBlock is never called.
            if (!beginRead(mState)) {
                return false
            }

            readBlock(mPayload)

            // readBlock may already have seen torn data. Anything it gathered is valid only when
            // this returns true.
            return checkRead(mState)
        }

        /**
         * [Internal]
         * Try reading until a satisfied result is fetched or the termination is requested
         *
         * @param terminate Termination request
         * @param readBlock Read block
         * @return {@code true} for a success reading, {@code false} otherwise
         */
        fun tryReadUntil(terminate: Future<Unit>, readBlock: (ByteBuffer) -> Unit): Boolean {
            // Always makes at least one attempt, even if terminate is already done.
            do {
                if (beginRead(mState)) {
                    readBlock(mPayload)

                    if (checkRead(mState))
                        return true
                }
            } while (!terminate.isDone)

            // Reached only once terminate is done and no attempt passed both beginRead and
            // checkRead.
            return false
        }
    }

    /**
     * Builder
     *
     * @constructor Create empty Builder
     * @property payloadSize Payload size
     */
    internal class Builder(private val payloadSize: Int) : SharedBuffer.SectionBuilder {
        /**
         * The section size comes from native code for this payload size; it is not payloadSize
         * itself.
         */
        override val size = nCalculateSize(payloadSize)
        override fun build(backend: ByteBuffer): LockFreeSingleBuffer {
            val handle = nCreate(backend, payloadSize)
            // A zero handle means native creation failed; check throws IllegalStateException
            // instead of wrapping it.
            check(handle != 0L)
            // Keeping backend as a property keeps it referenced for as long as this wrapper lives.
            return LockFreeSingleBuffer(handle, backend)
        }
    }

    /**
     * Payload
     *
     * @param readOnly Read only
     * @return New DirectBuffer payload to be written or read with the data store
     */
    fun payload(readOnly: Boolean = false) = (if (readOnly) mPayload.asReadOnlyBuffer() else mPayload.duplicate())
        .nativeOrder()
        .clear() as ByteBuffer

    /**
     * Begin write, data integrity should be promised
     *
     * @param state State
     */
    fun beginWrite(state: State) = nBeginWrite(mHandle, state)

    /**
     * End write, data integrity should be promised
     *
     * @param state State
     */
    fun endWrite(state: State) = nEndWrite(mHandle, state)

    /**
     * Begin read, data integrity should be promised
     *
     * @param state State
     */
    fun beginRead(state: State) = nBeginRead(mHandle, state)

    /**
     * [Internal]
     * Check read, data integrity should be promised; this method should be called only after [beginRead].
     *
     * @param state Check state
     * @return {@code true} for a successful reading, {@code false} otherwise
     */
    fun checkRead(state: State) = nCheckRead(mHandle, state)

    fun dump() = nDump(mHandle)

    /**
     * Writer and Reader are inner classes that hold this object, so the handle cannot be destroyed
     * while any channel is still reachable.
     */
    protected fun finalize() = nDestroy(mHandle)

    companion object {
        /** Parse existing segment */
        fun parse(backend: ByteBuffer): LockFreeSingleBuffer? =
            nParse(backend).let { if (it != 0L) LockFreeSingleBuffer(it, backend) else null }

        @JvmStatic
        private external fun nCalculateSize(payloadSize: Int): Int

        @JvmStatic
        private external fun nCreate(backend: ByteBuffer, payloadSize: Int): Long

        @JvmStatic
        private external fun nParse(backend: ByteBuffer): Long

        @JvmStatic
        private external fun nInitState(fidSequence: Long)

        @JvmStatic
        private external fun nInit()

        // Runs on first companion access, before any buffer is built or parsed.
        init {
            // The natives live in vrcore; a Builder may come before any SharedMemory loads it.
            System.loadLibrary("vrcore")
            nInit()

            // Native code reads and writes State.sequence through this field ID on the state
            // objects passed as Any.
            nInitState(JniHelper.getFieldID(State::sequence))
        }
    }

    private external fun nGetPayload(handle: Long): ByteBuffer
    private external fun nBeginWrite(handle: Long, state: Any)
    private external fun nEndWrite(handle: Long, state: Any)
    private external fun nBeginRead(handle: Long, state: Any): Boolean
    private external fun nCheckRead(handle: Long, state: Any): Boolean
    private external fun nDump(handle: Long)
    private external fun nDestroy(handle: Long)
}
