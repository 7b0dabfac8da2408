/*
 * Binds pluginkit services by package name on behalf of native callers, and turns their binder
 * calls into raw file descriptors or native shared memory handles. connect and disconnect keep one
 * reference-counted binding per package under the object's lock. The first connect for a package
 * starts an asynchronous bind, and every connect blocks on that bind's future. The other methods
 * wrap a binder obtained from connect as IVRDeviceConnector, and map a null binder, a null result
 * or a RemoteException to -1 or 0L.
 */
package com.htc.vr.core.jni

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.core.AsyncServiceBinding
import com.htc.vr.core.Logger
import com.htc.vr.sdk.pluginkit.IVRDeviceConnector
import java.util.LinkedHashMap
import java.util.concurrent.ExecutionException

private const val TAG = "[NativeDeviceConnector]"

private const val CLASS_NAME = "com.htc.vr.sdk.pluginkit.WVRPluginkitService"

/** Pluginkit connector (by native) */
internal class NativeDeviceConnector(context: Context) {
    private val mContext = context.applicationContext

    private data class Record(val binding: AsyncServiceBinding, var refCount: Int = 0)

    @Synchronized
    @Throws(InterruptedException::class, ExecutionException::class)
    fun connect(packageName: String): IBinder? {
        Logger.i("$TAG connect: packageName=$packageName")

        var record: Record? = mMap[packageName]
        if (record == null) {
            val intent = Intent().setClassName(packageName, CLASS_NAME)
            val binding = AsyncServiceBinding.bindAsync(mContext, intent)
            record = Record(binding)
            mMap[packageName] = record
        }
        /**
         * The count is raised before the wait, so a connect whose future.get throws still needs a
         * matching disconnect.
         */
        record.refCount++
        return record.binding.future.get()
    }

    @Synchronized
    fun disconnect(packageName: String) {
        Logger.i("$TAG disconnect: packageName=$packageName")

        val record = mMap[packageName] ?: return
        // For example, two connects and then two disconnects take the count from 2 to 1, which
        // returns early, then from 1 to 0, which removes the entry and closes the binding. A
        // package that was never connected is ignored.
        if (--record.refCount > 0)
            return
        mMap.remove(packageName)
        record.binding.close()
    }

    fun makeSocketConnection(binder: IBinder?): Int {
        Logger.i("$TAG makeSocketConnection: binder=$binder")
        if (binder == null) {
            return -1
        }
        val connector = IVRDeviceConnector.Stub.asInterface(binder)
        try {
            // detachFd transfers ownership of the descriptor to the native caller, so the
            // ParcelFileDescriptor no longer closes it.
            return connector.makeSocketConnection()?.detachFd() ?: -1
        } catch (e: RemoteException) {
            Logger.e("$TAG remote is dead", e)
            return -1
        }
    }

    fun makeGrpcConnection(binder: IBinder?): Int {
        Logger.i("$TAG makeGrpcConnection: binder=$binder")
        if (binder == null) {
            return -1
        }
        val connector = IVRDeviceConnector.Stub.asInterface(binder)
        try {
            return connector.makeGrpcConnection()?.detachFd() ?: -1
        } catch (e: RemoteException) {
            Logger.e("$TAG remote is dead", e)
            return -1
        }
    }

    fun getMotionTracking(binder: IBinder?, deviceId: Int): Long {
        Logger.i("$TAG getMotionTracking: binder=$binder")
        if (binder == null) {
            return 0L
        }
        val connector = IVRDeviceConnector.Stub.asInterface(binder)
        val bundle = try {
            connector.getMotionTracking(deviceId)
        } catch (e: RemoteException) {
            Logger.e("$TAG remote is dead", e)
            null
        }
        // The native handle is detached from the shared memory wrapper and returned. 0L means the
        // call failed or no bundle was returned.
        val shared = bundle?.let { SharedMemory.from(it) }
        return shared?.detachNative() ?: 0L
    }

    fun getVsync(binder: IBinder?, deviceId: Int): Long {
        Logger.i("$TAG getVsync: binder=$binder")
        if (binder == null) {
            return 0L
        }
        val connector = IVRDeviceConnector.Stub.asInterface(binder)
        val bundle = try {
            connector.getVsync(deviceId)
        } catch (e: RemoteException) {
            Logger.e("$TAG remote is dead", e)
            null
        }
        val shared = bundle?.let { SharedMemory.from(it) }
        return shared?.detachNative() ?: 0L
    }

    /**
     * Keyed by package name. It is accessed only inside the synchronized connect and disconnect.
     */
    private val mMap = LinkedHashMap<String, Record>()
}
