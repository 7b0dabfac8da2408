/*
 * Owns a native shared-memory handle and moves it between processes. create or createNative
 * allocates it, and the map calls expose it as a ByteBuffer. toBundle packs its size and
 * descriptor, and from rebuilds an instance on the receiving side. close releases the handle once,
 * unless detachNative has handed it off first.
 */
package com.htc.vr.core.jni

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelFileDescriptor
import java.nio.ByteBuffer

internal class SharedMemory private constructor(private val mHandle: Long) : AutoCloseable {
    val size = nGetSize(mHandle)
    private var mMapped = false
    private lateinit var mByteBuffer: ByteBuffer
    private var mClosed = false

    fun mapReadWrite(): ByteBuffer {
        // The buffer is mapped at most once per instance and is then reused by both map calls.
        if( !mMapped ) {
            mMapped = true
            mByteBuffer = nMap( mHandle, false )
        }
        return mByteBuffer
    }

    fun mapReadOnly(): ByteBuffer {
        if( !mMapped ) {
            mMapped = true
            mByteBuffer = nMap( mHandle, true )
        }
        return mByteBuffer
    }

    fun detachNative(): Long {
        // Hands ownership of the handle to the caller, so close does nothing afterwards. A second
        // detach, or a detach after close, fails the check.
        check( !mClosed )
        mClosed = true
        return mHandle
    }

    override fun close() {
        // close() could be called multiple times
        if( mClosed ) return
        mClosed = true
        nDestroy(mHandle)
    }

    fun toBundle (): Bundle {
        return Bundle().also {
            val size = nGetSize( mHandle )
            check( size > 0 )
            val fd = nGetFd( mHandle )
            check( fd > 0 )
            it.putLong( "size", size )
            // fromFd duplicates the descriptor, so the native handle keeps its own. from reads
            // these same two keys back.
            it.putParcelable( "fd", ParcelFileDescriptor.fromFd( fd ) )
        }
    }

    private external fun nDestroy(handle: Long)

    private external fun nGetSize(handle: Long): Long

    private external fun nGetFd(handle: Long): Int

    private external fun nMap(handle: Long, readOnly: Boolean): ByteBuffer

    companion object {
        fun create(size: Long, name: String? = null): SharedMemory {
            createNative( size, name ).let {
                if( it == 0L )
                    throw RuntimeException( "failed to create shared memory, size=$size, name=$name" )
                return SharedMemory( it )
            }
        }

        internal fun createNative(size: Long, name: String?): Long {
            require( size > 0 )
            require( size <= Int.MAX_VALUE )
            // Below API 27 native code allocates directly. From 27 on, the platform SharedMemory
            // allocates, its descriptor is pulled out through a Parcel round trip, and detachFd
            // hands the raw int to nAdopt.
            return if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 )
                nCreate( size, name )
            else {
                val ashmem = android.os.SharedMemory.create( name, size.toInt() )
                val ashmemSize = ashmem.size
                val parcel = Parcel.obtain()
                ashmem.writeToParcel( parcel, 0 )
                ashmem.close()
                parcel.setDataPosition(0)
                val fd = parcel.readFileDescriptor().detachFd()
                parcel.recycle()
                nAdopt( fd, ashmemSize.toLong() )
            }
        }

        fun from(bundle: Bundle): SharedMemory {
            val size = bundle.getLong( "size" )
            check( size > 0 )
            // A missing size reads as 0 and fails the check above; a missing descriptor throws
            // here.
            val pfd = bundle.getParcelable<ParcelFileDescriptor>( "fd" )!!
            return nAdopt( pfd.detachFd(), size ).let {
                if( it == 0L )
                    throw RuntimeException( "failed to create shared memory, size=$size" )
                SharedMemory( it )
            }
        }

        /**
         * Loads the library before any native method of this class can run.
         */
        init {
            System.loadLibrary( "vrcore" )
        }

        @JvmStatic
        private external fun nAdopt( fd: Int, size: Long): Long

        @JvmStatic
        private external fun nCreate( size: Long, name: String?): Long
    }
}
