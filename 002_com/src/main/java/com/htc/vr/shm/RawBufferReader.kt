/*
 * Maps the shared memory named in a Bundle read-only and opens a reader on its first section's
 * ring buffer; a failed parse throws NullPointerException through the !! calls.
 */
package com.htc.vr.shm

import android.os.Bundle
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory

class RawBufferReader(bundle: Bundle) : AutoCloseable {
    private val mSharedMemory = SharedMemory.from(bundle)

    var mReader: LockFreeRingBuffer.Reader

    init {
        val buffer = SharedBuffer.parse(mSharedMemory.mapReadOnly())
        mReader = LockFreeRingBuffer.parse(buffer!!.section(0))!!.Reader()
    }

    override fun close() {
        mSharedMemory.close()
    }
}
