/*
 * Points its held RawMotionTracking accessor at the root table of each buffer passed in, reusing
 * that one object.
 */
package com.htc.vr.client

import com.htc.vr.fbs.RawMotionTracking

import java.nio.ByteBuffer

internal class RemoteTrackerRawMotionTrackingReadBlock (private val rawMotionTracking: RawMotionTracking): (ByteBuffer) -> Unit {

    override operator fun invoke (byteBuffer: ByteBuffer) {

        RawMotionTracking.getRootAsRawMotionTracking(byteBuffer, this.rawMotionTracking)
    }
}
