package com.htc.vr.shm

import android.os.Bundle
import com.htc.vr.XrFacialTracking
import com.htc.vr.core.Logger
import com.htc.vr.fbs.RawFacialTracking
import com.htc.vr.fbs.convertTo
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

/**
 * Log prefix, bracketed like the other shared-memory tags.
 */
private const val TAG = "[FacialTrackingData]"

/**
 * Reader of the facial tracking records a writer publishes in the shared memory of [bundle].
 */
class XrFacialTrackingData(bundle: Bundle) {

    private val mReader = RawBufferReader(bundle)

    private val mStopped = CompletableFuture<Unit>()

    /**
     * xrFacialTracking wins if both are given; with neither, nothing is read and false is returned.
     */
    fun getRawBuffer(xrFacialTracking: XrFacialTracking?, trackingBuffer: ByteBuffer? = null): Boolean {
        if (xrFacialTracking == null && trackingBuffer == null) {
            return false
        }
        val rawFacialTracking = RawFacialTracking()
        val read = try {
            mReader.mReader.tryReadLastUntil(mStopped) { src: ByteBuffer ->
                if (xrFacialTracking != null) {
                    RawFacialTracking.getRootAsRawFacialTracking(src, rawFacialTracking)
                    rawFacialTracking.convertTo(xrFacialTracking)
                } else {
                    trackingBuffer!!.clear()
                    trackingBuffer.put(src)
                }
            }
        } catch (e: Exception) {
            Logger.w("$TAG $e")
            e.printStackTrace()
            return false
        }
        return read
    }

    fun close() {
        // Completing mStopped before closing lets a read waiting on it end before the memory is
        // released.
        mStopped.complete(Unit)
        mReader.close()
    }
}
