/*
 * Singleton for native-core setup: touching it runs nInit. prepare copies a bundled asset into the
 * code cache, then gives native code that directory, a device connector and a memory module, and
 * finally dumps native state.
 */
package com.htc.vr.core.jni

import android.content.Context
import java.io.File
import java.io.FileOutputStream

internal object NativeCoreConfig {
    private var mPrepared = false

    fun prepare( context: Context ) {
        if( mPrepared )
            return
        // The flag is set before any work, so later calls return early even if this one threw.
        mPrepared = true

        context.assets.open("wavevr/legacy/vr_device_mirror_32").use { input ->
            File(context.codeCacheDir, "wavevr/legacy/vr_device_mirror_32").let {
                it.parentFile.mkdirs()
                FileOutputStream(it).use { output ->
                    input.copyTo(output)
                }
            }
        }

        nSetCodeCacheDir( context.codeCacheDir.canonicalPath )
        nSetDeviceConnector( NativeDeviceConnector( context ) )
        nSetMemoryModule( NativeMemoryModule() )
        dump()
    }

    fun dump () {
        nDump()
    }

    private external fun nInit()

    private external fun nDump ()

    private external fun nSetCodeCacheDir (dir: String );

    private external fun nSetDeviceConnector (module: NativeDeviceConnector )

    private external fun nSetMemoryModule (module: NativeMemoryModule )

    init {
        nInit()
    }
}
