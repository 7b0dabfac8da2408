/*
 * Loads dex code packaged as assets. It copies the asset at a path into the app's files directory
 * and builds a DexClassLoader over that copy, with optimized output in cache/dexopt and this
 * class's loader as parent. Loaders are cached per path, so each asset is copied at most once per
 * manager. A missing asset or an output-file failure yields null, which is not cached, so the next
 * call tries again.
 */
package com.htc.vr.sdk

import android.content.Context
import android.util.Log
import com.htc.vr.core.VRAssetManager
import dalvik.system.DexClassLoader
import java.io.File
import java.io.FileOutputStream

// for printing log
private const val TAG = "VRCORE"

class DexManager(
    private val mContext: Context,
    private val mAssetManager: VRAssetManager
) {
    private val mMap: MutableMap<String, DexClassLoader> = LinkedHashMap()

    fun load(path: String): DexClassLoader? {
        val cached = mMap[path]
        if (cached !== null) {
            return cached
        }

        // Only non-null loaders are cached.
        return createClassLoader(path)?.also { mMap[path] = it }
    }

    private fun createClassLoader(path: String): DexClassLoader? {
        return mAssetManager.open(path)?.use { stream ->
            val outFile = File(mContext.filesDir, path)
            val optDir = File(mContext.cacheDir, "dexopt").apply { mkdirs() }

            try {
                // Creates the parent directories so nested asset paths work.
                outFile.parentFile.mkdirs()
                FileOutputStream(outFile)
            } catch (e: Exception) {
                Log.e(TAG, "failed to create output file: $path", e)
                return null
            }.use {
                stream.copyTo(it)
            }

            DexClassLoader(outFile.absolutePath, optDir.absolutePath, null, javaClass.classLoader)
        }
    }
}
