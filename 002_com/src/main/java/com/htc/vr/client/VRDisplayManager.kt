/*
 * Fetches the display-manager service on a background thread and wraps it in a VRDisplay whose
 * release callback hands the service back, giving null when the service cannot be acquired.
 */
package com.htc.vr.client

import com.htc.vr.core.IVRDisplayManager
import com.htc.vr.core.ReflectionHelper

import java.util.concurrent.CompletableFuture

class VRDisplayManager(internal val mServiceManager: VRServiceManager) {

    fun acquireFirstAsync(): CompletableFuture<VRDisplay?> {
        // With no executor given, the lookup runs on the common ForkJoinPool, not the caller's
        // thread.
        return CompletableFuture.supplyAsync { acquireFirstDisplay() }
    }

    private fun acquireFirstDisplay(): VRDisplay? {
        val service = this.mServiceManager.acquireService(IVRDisplayManager::class.java.canonicalName!!)
        // A null service skips the cast, so the result is null.
        val manager = if (service != null) ReflectionHelper.asInterface(service, IVRDisplayManager::class.java) as IVRDisplayManager else null
        return if(manager != null) {
            // The display hands the service back to the service manager when it is released
            VRDisplay(manager) {
                mServiceManager.releaseService(manager)
            }
        } else {
            null
        }
    }
}
