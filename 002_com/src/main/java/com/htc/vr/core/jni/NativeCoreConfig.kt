/*
 * Prepares the native runtime once per process. The first prepare copies the bundled sub-process
 * executable from assets into the app's code cache directory, then passes native code that
 * directory's path, a device connector and a memory module, and finally dumps native state. Native
 * initialisation runs when the object is first accessed.
 */
package com.htc.vr.core.jni

import android.content.Context
import java.io.File
import java.io.FileOutputStream

const val EXECUTABLE = "wavevr/legacy/vr_device_mirror_32"

object NativeCoreConfig {
    init {
        nInit()
    }

    /** Prepare */
    fun prepare(context: Context) {
        // The flag is set before any work, so a call that throws part way still counts as
        // prepared.
        if (mPrepared)
            return
        mPrepared = true

        // including sub-process binary
        context.assets.open(EXECUTABLE).use { input ->
            val file = File(context.codeCacheDir, EXECUTABLE)
            // EXECUTABLE contains subdirectories, which must exist before the file can be written.
            file.parentFile.mkdirs()
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }

        // assigning runtime environment
        nSetCodeCacheDir(context.codeCacheDir.canonicalPath)
        nSetDeviceConnector(NativeDeviceConnector(context))
        nSetMemoryModule(NativeMemoryModule())

        // check the environment
        dump()
    }

    /** Dump basic information */
    fun dump() = nDump()

    private var mPrepared = false

    private external fun nInit()

    private external fun nSetCodeCacheDir(dir: String)

    private external fun nSetDeviceConnector(module: NativeDeviceConnector)

    private external fun nSetMemoryModule(module: NativeMemoryModule)

    private external fun nDump()
}
