package com.htc.vr.core.jni

import android.os.ParcelFileDescriptor
import java.io.FileDescriptor
import java.io.IOException
import java.io.RandomAccessFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIoUtils
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/*
 * Robolectric (robolectric.properties) lacks two descriptor calls that SharedMemory's Bundle
 * round trip makes: ParcelFileDescriptor.fromFd(int) (its fcntl dup is a no-op that yields 0) and
 * detachFd() (libcore's acquireRawFd reads an Android-only owner id). These give them their
 * platform meaning on Linux, so both sides of a Bundle reach the same shared memory. Its
 * socketpair makes no sockets either: createSocketPair gets a real pair, whose ends detach as any
 * other descriptor.
 */

/** socketpair(2) of AF_UNIX sockets of the type into fds, in libvrcore's stand-in: 0, or -1. */
private external fun socketPair(type: Int, fds: IntArray): Int

@Implements(ParcelFileDescriptor::class)
class ShadowSharedFdParcelFileDescriptor : ShadowParcelFileDescriptor() {
    companion object {
        /** A second descriptor of the same open file, as fcntl(F_DUPFD_CLOEXEC) gives. */
        @JvmStatic
        @Implementation
        fun fromFd(fd: Int): ParcelFileDescriptor = ParcelFileDescriptor(RandomAccessFile("/proc/self/fd/$fd", "rw").fd)

        /** Both ends of a connected socket pair, as socketpair(2) makes them. */
        @JvmStatic
        @Implementation
        fun createSocketPair(type: Int): Array<ParcelFileDescriptor> {
            System.loadLibrary("vrcore")
            val fds = IntArray(2)
            if (socketPair(type, fds) != 0) throw IOException("socketpair failed")
            return Array(2) { i -> ParcelFileDescriptor(FileDescriptor().also { ReflectionHelpers.setField(it, "fd", fds[i]) }) }
        }
    }
}

@Implements(className = "libcore.io.IoUtils", isInAndroidSdk = false)
class ShadowRawFdIoUtils : ShadowIoUtils() {
    companion object {
        /** The raw descriptor, which the FileDescriptor gives up (it will no longer close it). */
        @JvmStatic
        @Implementation
        fun acquireRawFd(fd: FileDescriptor): Int {
            val raw = ReflectionHelpers.getField<Int>(fd, "fd")
            ReflectionHelpers.callInstanceMethod<Unit>(fd, "set", ClassParameter.from(Int::class.javaPrimitiveType, -1))
            return raw
        }
    }
}
