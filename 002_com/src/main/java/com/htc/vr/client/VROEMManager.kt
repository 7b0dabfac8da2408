/*
 * Builds OEM providers from a service manager off the calling thread. Each method acquires the
 * IOEMManager service by its canonical class name and adapts it with ReflectionHelper. It then
 * wraps the result with a callback that calls releaseService. The future completes with null when
 * no service is acquired.
 */
package com.htc.vr.client

import com.htc.vr.core.IOEMManager
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

class VROEMManager(private val mServiceManager: VRServiceManager) {

    fun acquireOEMProviderAsync(): CompletableFuture<VROEMProvider?> {
        return CompletableFuture.supplyAsync {
            mServiceManager.acquireService(IOEMManager::class.java.canonicalName!!)?.let { it ->
                val r = ReflectionHelper.asInterface(it, IOEMManager::class.java) as IOEMManager
                r?.let { VROEMProvider(it) { mServiceManager.releaseService(it) } }
            }
        }
    }

    /**
     * Same steps as the method above, but the result is wrapped in a VROEMFeatureProvider.
     */
    fun acquireOEMFeatureProviderAsync(): CompletableFuture<VROEMFeatureProvider?> {
        return CompletableFuture.supplyAsync {
            mServiceManager.acquireService(IOEMManager::class.java.canonicalName!!)?.let {
                val r = ReflectionHelper.asInterface(it, IOEMManager::class.java) as IOEMManager
                r?.let { VROEMFeatureProvider(it) { mServiceManager.releaseService(it) } }
            }
        }
    }
}
