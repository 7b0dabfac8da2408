/*
 * Wraps a native shared-memory handle that can be mapped into a ByteBuffer, sent as a Bundle of
 * size and file descriptor, and rebuilt from such a Bundle. Below API O_MR1 the memory is created
 * natively; from O_MR1 on, the platform SharedMemory creates it and native code adopts its
 * descriptor. The handle is owned until close destroys it or detachNative hands it off, and either
 * one marks the object closed.
 */
package com.htc.vr.core.jni

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelFileDescriptor
import java.nio.ByteBuffer

class SharedMemory private constructor(private val mHandle: Long) : AutoCloseable {
    val size: Long

    private var mMapped = false
    private lateinit var mByteBuffer: ByteBuffer

    private var mClosed = false

    init {
        size = nGetSize(mHandle)
    }

    /**
     * The first map call fixes the access mode for both map methods, so mapReadOnly after
     * mapReadWrite returns the same writable buffer.
     */
    fun mapReadWrite(): ByteBuffer {
        if (!mMapped) {
            mMapped = true
            mByteBuffer = nMap(mHandle, false)
        }
        return mByteBuffer
    }

    fun mapReadOnly(): ByteBuffer {
        if (!mMapped) {
            mMapped = true
            mByteBuffer = nMap(mHandle, true)
        }
        return mByteBuffer
    }

    /**
     * Marks the object closed so that close will not destroy the handle, which now belongs to the
     * caller; a second call throws IllegalStateException.
     */
    fun detachNative(): Long {
        check(!mClosed)
        mClosed = true
        return mHandle
    }

    override fun close() {
        if (mClosed) {
            return
        }

        mClosed = true

        nDestroy(mHandle)
    }

    companion object {
        init {
            // Loads the native library when the class initializes, before any native call below.
            System.loadLibrary("vrcore")
        }

        @JvmStatic
        private external fun nCreate(size: Long, name: String?): Long

        @JvmStatic
        private external fun nAdopt(fd: Int, size: Long): Long

        fun create(size: Long, name: String? = null): SharedMemory {
            val handle = createNative(size, name)
            if (handle == 0L) {
                throw RuntimeException("failed to create shared memory, size=$size, name=$name")
            }
            return SharedMemory(handle)
        }

        internal fun createNative(size: Long, name: String?): Long {
            // The size must be 1 to Int.MAX_VALUE, because the platform create takes an Int.
            require(size > 0)
            require(size <= Integer.MAX_VALUE.toLong())

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                return SharedMemory.nCreate(size, name)
            }

            // Create via the platform API, then take over its file descriptor natively
            val memory = android.os.SharedMemory.create(name, size.toInt())
            val size = memory.size.toLong()
            val parcel = Parcel.obtain()
            // The Parcel round trip yields a ParcelFileDescriptor; detachFd hands its raw
            // descriptor to nAdopt, so neither wrapper closes it.
            memory.writeToParcel(parcel, 0)
            memory.close()
            parcel.setDataPosition(0)

            val fd = parcel.readFileDescriptor().detachFd()
            parcel.recycle()

            return SharedMemory.nAdopt(fd, size)
        }

        fun from(bundle: Bundle): SharedMemory {
            val size = bundle.getLong("size")
            check(size > 0)

            // A bundle without an "fd" entry throws NullPointerException here.
            val fdDescriptor = bundle.getParcelable<ParcelFileDescriptor>("fd")!!

            val fd = fdDescriptor.detachFd()
            val handle = nAdopt(fd, size)

            if (handle == 0L) {
                throw RuntimeException("failed to create shared memory, size=$size")
            }

            return SharedMemory(handle)
        }
    }


    fun toBundle(): Bundle {
        val bundle = Bundle()
        val size = nGetSize(mHandle)
        check(size > 0)

        val fd = nGetFd(mHandle)
        // Descriptor 0 is rejected as well. fromFd stores a duplicate, so the handle keeps its own
        // descriptor.
        check(fd > 0)

        bundle.putLong("size", size)
        bundle.putParcelable("fd", ParcelFileDescriptor.fromFd(fd))

        return bundle
    }

    private external fun nGetSize(sharedMemoryObj: Long): Long

    private external fun nGetFd(sharedMemoryObj: Long): Int

    private external fun nMap(sharedMemoryObj: Long, readOnly: Boolean): ByteBuffer

    private external fun nDestroy(sharedMemoryObj: Long): Unit
}
