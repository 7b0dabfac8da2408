/*
 * Points one reused RawEyeTracking reader at each buffer it receives, so reading new data needs no
 * new object.
 */
package com.htc.vr.client

import com.htc.vr.fbs.RawEyeTracking
import java.nio.ByteBuffer

internal class RawEyeTrackingReadBlock(private val rawEyeTracking: RawEyeTracking) :
    (ByteBuffer) -> Unit {
    override fun invoke(byteBuffer: ByteBuffer) {
        // The returned value is ignored, because the shared reader now views this buffer instead
        // of the previous one.
        RawEyeTracking.getRootAsRawEyeTracking(byteBuffer, rawEyeTracking)
    }
}
