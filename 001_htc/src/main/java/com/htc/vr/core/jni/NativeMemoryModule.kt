/*
 * Gives native code raw shared-memory handles from SharedMemory.createNative, with no wrapper.
 */
package com.htc.vr.core.jni

internal class NativeMemoryModule {
    fun allocate (size: Int, name: String?) : Long {
        return SharedMemory.createNative( size.toLong(), name )
    }
}
