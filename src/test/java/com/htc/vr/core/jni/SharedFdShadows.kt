package com.htc.vr.core.jni

import android.os.ParcelFileDescriptor
import java.io.FileDescriptor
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
 * platform meaning on Linux, so both sides of a Bundle reach the same shared memory.
 */

@Implements(ParcelFileDescriptor::class)
class ShadowSharedFdParcelFileDescriptor : ShadowParcelFileDescriptor() {
    companion object {
        /** A second descriptor of the same open file, as fcntl(F_DUPFD_CLOEXEC) gives. */
        @JvmStatic
        @Implementation
        fun fromFd(fd: Int): ParcelFileDescriptor = ParcelFileDescriptor(RandomAccessFile("/proc/self/fd/$fd", "rw").fd)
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
