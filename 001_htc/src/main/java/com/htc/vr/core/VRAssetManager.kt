/*
 * Wraps an IVRAssetManager binder so callers can list asset paths and open files as streams. A
 * RemoteException is logged as a warning and turned into an empty array or null, so callers cannot
 * tell a dead remote from an empty result.
 */
package com.htc.vr.core

import android.os.RemoteException
import android.util.Log
import java.io.InputStream

class VRAssetManager internal constructor(private val mBinder: IVRAssetManager) {

    fun list(path: String): Array<String> {
        try {
            Log.d("VRCORE", "call IVRAssetManager::list")
            return mBinder.list(path)
        } catch (e: RemoteException) {
            Log.w("VRCORE", "remote is dead", e)
        }
        return arrayOf()
    }

    fun open(fileName: String): InputStream? {
        try {
            Log.d("VRCORE", "call IVRAssetManager::open")
            // A null handle from the remote also ends in the null return below.
            mBinder.open(fileName)?.let {
                return it.createInputStream()
            }
        } catch (e: RemoteException) {
            Log.w("VRCORE", "remote is dead", e)
        }
        return null
    }
}
