package com.htc.vr.core.jni

/** Shared memory module (by native) */
internal class NativeMemoryModule {

    /**
     * Returns the handle from SharedMemory.createNative unchanged.
     */
    fun allocate(size: Int, name: String): Long {
        return SharedMemory.createNative(size.toLong(), name)
    }
}
