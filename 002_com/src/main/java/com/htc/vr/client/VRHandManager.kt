/*
 * Acquires the hand gesture and hand tracking services on a background thread and wraps each in a
 * client object. Each path gets a binder from the VRServiceManager, converts it to the typed
 * interface and reads its version. If the version is too low, the service is released and the
 * future yields null. Otherwise the manager goes to a wrapper whose callback releases it later. A
 * failure in the version read or the wrapper construction releases the service before the
 * exception propagates.
 */
package com.htc.vr.client

import android.os.IInterface
import com.htc.vr.core.IVRHandGestureManager
import com.htc.vr.core.IVRHandTrackerManager
import com.htc.vr.core.Logger
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

class VRHandManager(private val mServiceManager: VRServiceManager) {

    /**
     * supplyAsync without an executor runs on the common ForkJoin pool; for example, a reported
     * version of 2 releases the service and completes with null.
     */
    fun acquireHandGestureAsync(): CompletableFuture<VRHandGesture?> {
        return CompletableFuture.supplyAsync {
            val serviceName = IVRHandGestureManager::class.java.canonicalName!!
            val binder = mServiceManager.acquireService(serviceName)
            val manager: IVRHandGestureManager? = if (binder == null) null else
                ReflectionHelper.asInterface(binder, IVRHandGestureManager::class.java) as IVRHandGestureManager
            if (manager != null) {
                val version = releasingOnFailure(manager) { manager.version }
                Logger.d("gesture module version is $version")
                if (version < 3) {
                    // not support gesture recognition
                    mServiceManager.releaseService(manager)
                    return@supplyAsync null
                }
                return@supplyAsync releasingOnFailure(manager) {
                    // From here the VRHandGesture owns the manager; its lambda is the only
                    // remaining release path on success.
                    VRHandGesture(manager) { mServiceManager.releaseService(manager) }
                }
            }
            // Reached only when no binder was returned, so there is nothing to release.
            null
        }
    }

    /**
     * Same flow as the gesture path, but versions below 2 are rejected.
     */
    fun acquireHandTrackingAsync(): CompletableFuture<VRHandTracking?> {
        return CompletableFuture.supplyAsync {
            val serviceName = IVRHandTrackerManager::class.java.canonicalName!!
            val binder = mServiceManager.acquireService(serviceName)
            val manager: IVRHandTrackerManager? = if (binder == null) null else
                ReflectionHelper.asInterface(binder, IVRHandTrackerManager::class.java) as IVRHandTrackerManager
            if (manager != null) {
                val version = releasingOnFailure(manager) { manager.version }
                if (version < 2) {
                    // not support hand tracking
                    mServiceManager.releaseService(manager)
                    return@supplyAsync null
                }
                return@supplyAsync releasingOnFailure(manager) {
                    VRHandTracking(manager) { mServiceManager.releaseService(manager) }
                }
            }
            null
        }
    }

    /**
     * Runs block; if it throws, the acquired service is released before the error goes on.
     */
    private inline fun <T> releasingOnFailure(manager: IInterface, block: () -> T): T = try {
        block()
    } catch (e: Exception) {
        mServiceManager.releaseService(manager)
        // Rethrowing makes the surrounding future complete exceptionally instead of yielding null.
        throw e
    }
}
