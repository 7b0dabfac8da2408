/*
 * Reads pose samples that the service writes into shared memory. start maps that memory read-only,
 * parses a lock-free ring buffer from section 0 and prepares a reader, then asks the service to
 * start for this client's token. getRawMotionTracking reads the latest element into a flatbuffer
 * object, and getMotionTracking converts it into a MotionTracking. stop must follow a successful
 * start, and close stops if needed and then runs the release callback.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.RemoteException
import com.htc.vr.MotionTracking
import com.htc.vr.component.IVRCameraPose
import com.htc.vr.core.Logger
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.convertTo
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

private const val TAG = "[VRCameraPose]"

class VRCameraPose internal constructor(
    private val mService: IVRCameraPose,
    private val mReleaseService: (() -> Unit)
) : AutoCloseable {
    private val mRawMotionTracking = RawMotionTracking()
    private val mToken = Binder()

    private var mStarted = false
    private var mSharedMemory: SharedMemory? = null
    private var mReader: LockFreeRingBuffer.Reader? = null
    private var mSnapshot: ByteBuffer? = null
    /**
     * Starts out completed; start replaces it with an incomplete future, close completes it, and
     * each read passes it to tryReadLastUntil as its limit.
     */
    private var stopped = CompletableFuture<Unit>().apply { complete(Unit) }

    fun start(): Boolean {
        Logger.i("$TAG start")

        // A second start without stop throws IllegalStateException.
        check(!mStarted)

        try {
            mSharedMemory = SharedMemory.from(mService.sharedMemory)
            // If any step of this chain yields null, mReader and mSnapshot stay null and
            // getRawMotionTracking returns false instead of throwing.
            val section = mSharedMemory?.mapReadOnly()?.let { SharedBuffer.parse(it) }
            val ring = section?.let { LockFreeRingBuffer.parse(it.section(0)) }
            mReader = ring?.Reader()
            mSnapshot = ring?.let { ByteBuffer.allocateDirect(it.elementSize) }
            stopped = CompletableFuture()

            val ok = mService.start(mToken)
            // mStarted is set even when the service returns false, so stop or close is still
            // needed afterwards.
            mStarted = true
            return ok
        } catch (e: Exception) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

        // failure, reset everything.
        cleanup()
        return false
    }

    private fun cleanup() {
        mSnapshot = null
        mSharedMemory?.close()
        mSharedMemory = null
    }

    fun stop() {
        Logger.i("$TAG stop")
        // Throws IllegalStateException unless start succeeded without an exception.
        check(mStarted)

        try {
            mService.stop(mToken)
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

        cleanup()
        mStarted = false
    }

    fun getRawMotionTracking(rawMotionTracking: RawMotionTracking): Boolean {
        check(mStarted)

        // mSnapshot is only checked for null, which marks a successful mapping.
        if (mSnapshot == null) return false
        val reader = mReader ?: return false

        val ok = try {
            // The callback lays the flatbuffer root over the read buffer in the caller's object,
            // so one instance can be reused across reads.
            reader.tryReadLastUntil(stopped) {
                RawMotionTracking.getRootAsRawMotionTracking(
                    it,
                    rawMotionTracking
                )
            }
        } catch (e: Exception) {
            Logger.w("$TAG $e")
            e.printStackTrace()
            false
        }
        return if (!ok) false else true
    }

    fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        // All calls share the mRawMotionTracking field, so concurrent calls would overwrite each
        // other's raw data.
        if (!getRawMotionTracking(mRawMotionTracking)) {
            return false
        }

        try {
            mRawMotionTracking.convertTo(motionTracking)
            return true
        } catch (e: Exception) {
            Logger.w("$TAG $e")
            e.printStackTrace()
            return false
        }
    }

    override fun close() {
        // Completes the read limit before stopping and releasing the service, so a read that uses
        // this future sees it as done.
        stopped.complete(Unit)
        if (mStarted) stop()
        // Runs even when start was never called.
        mReleaseService.invoke()
    }
}
