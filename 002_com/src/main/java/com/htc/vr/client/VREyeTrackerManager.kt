/*
 * Hands out VREyeTracker instances backed by a remote eye-tracker service, optionally paired with
 * the client's first HMD. acquireFirstAsync returns a future that, after any HMD is available,
 * binds the service, stores its proxy in the shared manager field and builds the tracker with a
 * release callback. close later removes this instance's token from that stored proxy.
 */
package com.htc.vr.client

import android.os.Binder
import com.htc.vr.EyeTrackingEvent
import com.htc.vr.component.IVREyeTrackerManager
import com.htc.vr.core.Logger
import java.util.concurrent.CompletableFuture

class VREyeTrackerManager(private val mServiceManager: VRServiceManager) : AutoCloseable {

    private var manager: IVREyeTrackerManager? = null
    /**
     * The same Binder token identifies this caller to the service in both get and remove.
     */
    private val mToken = Binder()

    fun acquireFirstAsync(
            eventListener: EyeTrackingEvent.EventListener ?= null,
            vrClient: VRClient ?= null
    ): CompletableFuture<VREyeTracker?> {
        // Without a client or an HMD future, the tracker is created without an HMD
        return vrClient?.hmdManager
            ?.acquireFirstAsync()
            ?.thenCompose { hmd ->
                CompletableFuture.supplyAsync {
                    Logger.i("$TAG_VREYETRACKERMANAGER get HMD Consumer with openxr path")
                    // If acquireService returns null, the future completes with null instead of a
                    // tracker.
                    return@supplyAsync mServiceManager.acquireService(IVREYETRACKERMAMAGER)?.let {
                        manager = IVREyeTrackerManager.Stub.asInterface(it)
                        VREyeTracker(
                            mService = manager!!.get(mToken),
                            mEventListener = eventListener,
                            mVRHmd = hmd
                        ) {
                            // Reads the manager field when invoked, so it releases whichever proxy
                            // was stored last.
                            mServiceManager.releaseService(manager!!)
                        }
                    }
                }
            }
            ?: CompletableFuture.supplyAsync {
                return@supplyAsync mServiceManager.acquireService(IVREYETRACKERMAMAGER)?.let {
                    manager = IVREyeTrackerManager.Stub.asInterface(it)
                    VREyeTracker(
                        mService = manager!!.get(mToken),
                        mEventListener = eventListener,
                        mVRHmd = null
                    ) {
                        mServiceManager.releaseService(manager!!)
                    }
                }
            }
    }

    override fun close() {
        // Does nothing when no service was ever acquired, since manager is still null.
        manager?.remove(mToken)
    }
}
