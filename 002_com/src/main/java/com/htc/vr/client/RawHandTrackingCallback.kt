/*
 * Re-points the given RawHandTrackingData at the root table of each incoming FlatBuffers buffer,
 * so later reads go through that buffer rather than a copy.
 */
package com.htc.vr.client

import com.htc.vr.fbs.RawHandTrackingData
import java.nio.ByteBuffer

private class RawHandTrackingCallback(private val rawHands: RawHandTrackingData) :
    (ByteBuffer) -> Unit {
    override fun invoke(it: ByteBuffer) {
        RawHandTrackingData.getRootAsRawHandTrackingData(it, rawHands)
    }
}
