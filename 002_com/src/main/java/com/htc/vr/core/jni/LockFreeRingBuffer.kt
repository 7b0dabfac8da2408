/*
 * Wraps a native ring buffer of fixed-size elements that lives in a caller-supplied ByteBuffer and
 * is reached through an opaque native handle. A Builder reports the bytes a new ring needs and
 * creates the ring in that memory, while parse attaches to a ring already laid out there. Writers
 * and Readers each keep their own State, which is passed to every native begin, end and check
 * call. Readers run their block first and then ask checkRead whether the elements they touched are
 * still valid; the Until variants retry on failure.
 */
package com.htc.vr.core.jni

import com.htc.vr.core.ext.nativeOrder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Future

class LockFreeRingBuffer private constructor(private val mHandle: Long, internal val backend: ByteBuffer) {

	companion object {

		/**
		 * Runs before any native call of the class: it loads the library, then gives the native
		 * side the field ID of State.sequence so it can reach that field in the State objects
		 * passed in.
		 */
		init {
			// The natives live in vrcore; a Builder may come before any SharedMemory loads it.
			System.loadLibrary("vrcore")
			nInit()
			nInitState(JniHelper.getFieldID(State::sequence))
		}

		@JvmStatic
		private external fun nCalculateSize(elementCount: Int, elementSize: Int): Int

		@JvmStatic
		private external fun nInit()

		@JvmStatic
		private external fun nInitState(fidSequence: Long)

		@JvmStatic
		private external fun nCreate(backend: ByteBuffer, elementCount: Int, elementSize: Int): Long

		@JvmStatic
		private external fun nParse(backend: ByteBuffer): Long

		/**
		 * A zero handle from nParse yields null instead of a wrapper.
		 */
		fun parse(backend: ByteBuffer): LockFreeRingBuffer? {
			val handle = nParse(backend)
			return if (handle == 0L) null else
				LockFreeRingBuffer(handle, backend)
		}
	}

	data class State(
		internal var sequence: Int = 0
	)


	private val mPayload: ByteBuffer = nGetPayload(mHandle).nativeOrder()

	val elementCount: Int = nGetElementCount(mHandle)
	val elementSize: Int = nGetElementSize(mHandle)


	/**
	 * duplicate() and asReadOnlyBuffer() return big-endian views with their own position and
	 * limit, so native order is set again and clear() resets the view to the whole payload.
	 */
	fun payload(readOnly: Boolean = false): ByteBuffer =
		(if (readOnly) mPayload.asReadOnlyBuffer() else mPayload.duplicate()).nativeOrder().apply { clear() }

	fun element(index: Int): ByteBuffer = element(index, payload())

	/**
	 * Mutates and returns the given buffer as a window over one slot: with elementSize 16 and a
	 * circular index of 3, position is 48 and limit is 64.
	 */
	fun element(index: Int, payload: ByteBuffer): ByteBuffer = payload.apply {
		clear()
		order(ByteOrder.nativeOrder())
		position(circularIndex(index) * elementSize)
		limit(position() + elementSize)
	}

	fun circularIndex(index: Int): Int = nGetCircularIndex(mHandle, index)

	fun beginWrite(state: State): Int = nBeginWrite(mHandle, state)

	fun endWrite(state: State) = nEndWrite(mHandle, state)

	fun beginRead(state: State): Int = nBeginRead(mHandle, state)

	fun checkRead(state: State) = nCheckRead(mHandle, state)

	fun checkRead(state: State, beginIndex: Int, endIndex: Int): Boolean = nCheckReadRange(mHandle, state, beginIndex, endIndex)

	fun waitChange(): Boolean = nWaitChange(mHandle)

	fun cancelWait() = nCancelWait(mHandle)

	fun dump() = nDump(mHandle)

	protected fun finalize() = nDestroy(mHandle)

	private external fun nDestroy(handle: Long)

	private external fun nGetPayload(handle: Long): ByteBuffer

	private external fun nGetElementCount(handle: Long): Int

	private external fun nGetElementSize(handle: Long): Int

	private external fun nBeginWrite(handle: Long, state: Any): Int

	private external fun nEndWrite(handle: Long, state: Any)

	private external fun nBeginRead(handle: Long, state: Any): Int

	private external fun nCheckRead(handle: Long, state: Any): Boolean

	private external fun nCheckReadRange(handle: Long, state: Any, startIndex: Int, endIndex: Int): Boolean

	private external fun nWaitChange(handle: Long): Boolean

	private external fun nCancelWait(handle: Long)

	private external fun nDump(handle: Long)

	private external fun nGetCircularIndex(handle: Long, index: Int): Int


	class Builder(private val elementCount: Int, private val elementSize: Int) : SharedBuffer.SectionBuilder {
		override val size: Int = nCalculateSize(elementCount, elementSize)

		override fun build(backend: ByteBuffer): LockFreeRingBuffer {
			val handle = nCreate(backend, elementCount, elementSize)
			// A zero handle means creation failed, and check throws IllegalStateException.
			check(handle != 0L)
			return LockFreeRingBuffer(handle, backend)
		}
	}

	inner class Reader {

		private val mState = State()

		val mPayload = payload(true)

		fun tryReadLast(readBlock: (ByteBuffer) -> Unit): Boolean {
			val index = beginRead(mState)
			readBlock(element(index, mPayload))
			return checkRead(mState)
		}

		fun tryReadLast(requestCount: Int, readBlock: (Sequence<ByteBuffer>) -> Unit): Boolean {
			// A negative request means elementCount - 1. With elementCount 8 and endIndex 20, a
			// count of 7 yields indices 20 down to 14, and startIndex is 14.
			val count = if (requestCount < 0) elementCount - 1 else requestCount
			require(count < elementCount)
			val endIndex = beginRead(mState)
			// The sequence is lazy and every item is the same mPayload repositioned, so a buffer
			// taken from it is valid only until the next item is pulled.
			readBlock(
				generateSequence(endIndex) { it - 1 }
					.take(count)
					.map { element(it, mPayload) }
			)
			val startIndex = endIndex - count + 1
			return checkRead(mState, startIndex, endIndex)
		}

		fun tryReadLastUntil(terminate: Future<Unit>, readBlock: (ByteBuffer) -> Unit): Boolean {
			// Retries in a busy loop without sleeping; at least one read is tried even if
			// terminate is already done.
			while (true) {
				if (tryReadLast(readBlock)) {
					return true
				}
				if (terminate.isDone) {
					return false
				}
			}
		}

		fun tryReadLastUntil(terminate: Future<Unit>, count: Int, readBlock: (Sequence<ByteBuffer>) -> Unit): Boolean {
			while (true) {
				if (tryReadLast(count, readBlock)) {
					return true
				}
				if (terminate.isDone) {
					return false
				}
			}
		}

		// Walks back from the newest element; readBlock returns true to stop.
		fun tryIterateBack(readBlock: (ByteBuffer) -> Boolean): Boolean {
			// With elementCount 8 and endIndex 20, the walk covers 20 down to 14. If readBlock
			// never returns true, index ends at 13 and is clamped back to 14, so checkRead covers
			// only the visited elements.
			val length = elementCount - 1
			val endIndex = beginRead(mState)
			val startIndex = endIndex - length + 1
			var index = endIndex
			while (index >= startIndex) {
				if (readBlock(element(index))) {
					break
				} else {
					--index
				}
			}
			index = if (index >= startIndex) index else startIndex
			return checkRead(mState, index, endIndex)
		}
	}

	inner class Writer {
		private val mState = State()

		private val mPayload = payload()

		fun write(writeBlock: (ByteBuffer) -> Unit) {
			// endWrite runs after writeBlock returns normally, with the same State that beginWrite
			// received.
			val index = beginWrite(mState)
			writeBlock(element(index, mPayload))
			endWrite(mState)
		}
	}

}
