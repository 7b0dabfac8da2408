/*
 * Obtains the lip-expression service off the calling thread and wraps it in a VRLipExp: the binder
 * fetched by interface name is turned into an IVRLipExpManager by reflection, and its version
 * decides whether it is kept.
 */
package com.htc.vr.client

import com.htc.vr.core.IVRLipExpManager
import com.htc.vr.core.Logger
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

class VRLipExpManager internal constructor(private val mServiceManager: VRServiceManager) {
    fun acquireLipExpAsync(): CompletableFuture<VRLipExp?> {
        // Runs on CompletableFuture's default async executor; a missing binder completes the
        // future with null, and a thrown exception, such as a failed cast, completes it
        // exceptionally.
        return CompletableFuture.supplyAsync {
            val binder = mServiceManager.acquireService(
                IVRLipExpManager::class.java.canonicalName!!
            )
            IVRLipExpManager::class.java.run {
                val manager = binder?.run {
                    ReflectionHelper.asInterface(
                        this,
                        IVRLipExpManager::class.java
                    ) as IVRLipExpManager
                }
                (manager)?.run {
                    Logger.d("lip module version is ${version}")
                    // For example, version 0 releases the service at once and yields null, while
                    // version 1 or above is wrapped.
                    if (version < 1) {
                        mServiceManager.releaseService(this)
                        null
                    } else {
                        // The lambda lets VRLipExp give this same service back to the manager
                        // later.
                        VRLipExp(this) {
                            mServiceManager.releaseService(this)
                        }
                    }
                }
            }
        }
    }
}
