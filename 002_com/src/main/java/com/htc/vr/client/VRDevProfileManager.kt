/*
 * Acquires a device profile service off the calling thread and wraps it in a VRDevProfile that
 * knows how to hand the service back.
 */
package com.htc.vr.client

import com.htc.vr.component.IVRDevProfile
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

class VRDevProfileManager(
    internal val mServiceManager: VRServiceManager
) {

    fun acquireFirstAsync(): CompletableFuture<VRDevProfile?> {
        // With no executor given, supplyAsync runs on the common ForkJoinPool.
        return CompletableFuture.supplyAsync({
            val service = (mServiceManager.acquireService(IVRDevProfile::class.java.canonicalName!!)?.let { binder ->
                ReflectionHelper.asInterface(binder, IVRDevProfile::class.java) as IVRDevProfile
            })

            // The future completes with null when no service is found; otherwise the lambda
            // returns this service to mServiceManager.
            if (service != null) VRDevProfile(service) {
                mServiceManager.releaseService(service)
            } else null
        })
    }

}
