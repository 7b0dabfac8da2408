/*
 * Fetches the keyboard service off the calling thread and wraps it in a provider given a callback
 * that releases the service.
 */
package com.htc.vr.client


import com.htc.vr.core.IKeyboardManager
import com.htc.vr.core.ReflectionHelper

import java.util.concurrent.CompletableFuture

class VRKeyboardManager(private val mServiceManager: VRServiceManager) {

    fun acquireFirstAsync(): CompletableFuture<VRKeyboardProvider?> {
        // Runs on the common ForkJoinPool and completes with null when no service is available.
        return CompletableFuture.supplyAsync<VRKeyboardProvider> { this.fetchFirstProvider() }
    }

    private fun fetchFirstProvider(): VRKeyboardProvider? {
        val iBinder = mServiceManager.acquireService(IKeyboardManager::class.java.canonicalName!!)
        // A null binder yields null, so no provider is built.
        val candidate = if (iBinder == null) null else ReflectionHelper.asInterface(iBinder, IKeyboardManager::class.java) as IKeyboardManager
        // The provider releases the acquired service when it is closed
        return candidate?.let {
            VRKeyboardProvider(it) { this.mServiceManager.releaseService(it) }
        }
    }
}
