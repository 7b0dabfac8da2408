/*
 * Points its held RawTrackerExtendedData accessor at the root table of each buffer passed in, so
 * callers read fields through that same object.
 */
package com.htc.vr.client

import com.htc.vr.fbs.RawTrackerExtendedData

import java.nio.ByteBuffer

internal class RemoteTrackerRawTrackerExDataReadBlock (private val rawTrackerExData: RawTrackerExtendedData): (ByteBuffer) -> Unit {

    override operator fun invoke (byteBuffer: ByteBuffer) {

        RawTrackerExtendedData.getRootAsRawTrackerExtendedData(byteBuffer, this.rawTrackerExData)
    }
}
