package com.htc.vr.client

import com.htc.vr.core.IARDeviceManager
import com.htc.vr.core.Logger
import java.util.concurrent.CompletableFuture

/**
 * AR remote manager.
 *
 * @param mServiceManager service manager used to acquire the AR device service
 */
class ARRemoteManager(private val mServiceManager: VRServiceManager) {
    /**
     * Runs on ForkJoinPool.commonPool(); a missing service completes the future with null rather
     * than exceptionally.
     */
    fun acquireARDeviceManagerAsync() = CompletableFuture.supplyAsync {
        val binder = mServiceManager.acquireService(ARDEVICE_INTERFACE)
        binder?.run {
            IARDeviceManager.Stub.asInterface(binder)
        } ?: run {
            Logger.w("[ARRemoteManager] unable to find service: $ARDEVICE_INTERFACE")
            null
        }
    }
}
