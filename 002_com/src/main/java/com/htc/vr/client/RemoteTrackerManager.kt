/*
 * Obtains tracker providers off the calling thread and returns them as CompletableFutures. The
 * ITrackerManager path looks up a binder through VRServiceManager and wraps it in TrackerProvider,
 * whose close action releases that binder back to the manager. It completes with null when no
 * service is returned.
 */
package com.htc.vr.client

import com.htc.vr.client.tracker.XRTrackerProvider
import com.htc.vr.core.ITrackerManager
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

class RemoteTrackerManager(
    private val mServiceManager: VRServiceManager
) {
    /**
     * Without an executor, supplyAsync runs on the common ForkJoinPool.
     */
    fun acquireTrackerProviderAsync() = CompletableFuture.supplyAsync {
        val binderService = mServiceManager.acquireService(
            ITrackerManager::class.java.canonicalName!!
        )
        val service = binderService?.let {
            ReflectionHelper.asInterface(it, ITrackerManager::class.java) as ITrackerManager
        }
        return@supplyAsync service?.let { manager ->
            TrackerProvider(manager) {
                mServiceManager.releaseService(manager.asBinder())
            }
        }
    }

    /**
     * The provider receives the accessory manager passed here, which may be null, rather than the
     * constructor's service manager.
     */
    fun acquireXRTrackerProviderAsync(mServiceManager: VRAccessoryManager?): CompletableFuture<XRTrackerProvider> {
        return CompletableFuture.supplyAsync {
            return@supplyAsync XRTrackerProvider(mServiceManager)
        }
    }
}
