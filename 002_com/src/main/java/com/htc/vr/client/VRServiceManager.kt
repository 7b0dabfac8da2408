/*
 * Wraps a remote IVRServiceManager so callers can acquire and release service binders by interface
 * name. A RemoteException is logged rather than thrown, and the acquire calls then return null, so
 * callers must handle null. The reified overloads take the name from the type's canonical class
 * name and wrap each binder through ReflectionHelper.
 */
package com.htc.vr.client

import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException

import com.htc.vr.core.IVRServiceManager
import com.htc.vr.core.Logger
import com.htc.vr.core.ReflectionHelper

private const val TAG = "[VRServiceManager]"

class VRServiceManager(mService: IVRServiceManager) {

    private val mService = mService

    fun acquireService(interfaceName : String) : IBinder? {
        try {
            return mService.acquireService(interfaceName)
        } catch (e : RemoteException) {
            Logger.w("${TAG} remote is dead")
        }

        return null
    }

    inline fun <reified T: IInterface> acquireService() : T? {
        // Throws if T has no canonical name, as with a local or anonymous class.
        val interfaceName = T::class.java.canonicalName!!
        return acquireService(interfaceName)?.let { binder ->
            ReflectionHelper.asInterface(binder, T::class.java) as T
        }
    }

    fun acquireServices(interfaceName: String) : List<IBinder>? {
        try {
            return mService.acquireServices(interfaceName)
        } catch (e : RemoteException) {
            Logger.w("$TAG remote is dead")
        }

        return null
    }

    inline fun <reified T: IInterface> acquireServices(): List<T>? {
        val interfaceName = T::class.java.canonicalName!!
        val binders = acquireServices(interfaceName)
        // A null list stays null, and any null binder in the list is dropped, so the result can be
        // shorter than the remote list.
        return binders?.mapNotNull { binder ->
            binder?.let { ReflectionHelper.asInterface(it, T::class.java) as T }
        }
    }

    fun releaseService(binder: IBinder) {
        try {
            mService.releaseService(binder)
        } catch (e : RemoteException) {
            Logger.w("${TAG}, remote is dead")
        }
    }

    /**
     * Unwraps the binder so that both overloads make the same remote call.
     */
    fun releaseService(service: IInterface) {
        val binder: IBinder = service.asBinder()
        releaseService(binder)
    }
}
