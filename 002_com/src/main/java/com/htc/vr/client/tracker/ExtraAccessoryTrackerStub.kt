/*
 * Client-side binding to a remote accessory tracker extension service reached through an IBinder.
 * Configurations are fetched directly over the binder on each call. Raw data is read from shared
 * memory that is requested from the service and mapped read-only only on first use. Closing
 * completes a future that pending reads wait on, then closes that shared memory.
 */
package com.htc.vr.client.tracker

import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.htc.vr.component.IAccessoryTrackerExtension
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

internal class ExtraAccessoryTrackerStub(service: IBinder) : ExtraAccessoryTrackerInterface,
    AutoCloseable {

    val TAG = "[${this::class.java.simpleName}]"
    private val mService = IAccessoryTrackerExtension.Stub.asInterface(service)

    private val mSharedMemory by lazy {
        val bundle = mService.sharedMemory
        SharedMemory.from(bundle)
    }

    // Reader over the ring buffer stored in the first section of the shared memory.
    private val mReader by lazy {
        mSharedMemory.mapReadOnly().let { SharedBuffer.parse(it) }!!
            .let { LockFreeRingBuffer.parse(it.section(0)) }!!
            .Reader()
    }

    // Completed on close so that pending reads stop waiting.
    private val mStopped = CompletableFuture<Unit>()

    /**
     * Any exception, including one from the lazy setup or the !! parse checks, is logged and
     * reported as false. Otherwise tryReadLastUntil's result is returned, with buffer cleared and
     * refilled from the read bytes.
     */
    override fun getRawBuffer(buffer: ByteBuffer) = try {
        mReader.tryReadLastUntil(mStopped) {
            buffer.clear()
            buffer.put(it)
        }
    } catch (e: Exception) {
        Log.e(TAG, e.message, e)
        false
    }

    override fun getTrackerConfigs(): Bundle = try {
        mService.trackerConfigs
    } catch (e: Exception) {
        Log.e(TAG, e.message, e)
        Bundle()
    }

    override fun close() {
        mStopped.complete(Unit)
        mSharedMemory.close()
    }
}
