/*
 * Forwards compositor registration and listener subscription to the IVRCompositorManager binder,
 * logging a dead remote as an error instead of throwing. Listener subclasses get binder callbacks
 * and move them onto the main looper, where the current compositor is kept. At most one compositor
 * is tracked, so each available notification must be followed by an unavailable one before the
 * next.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.FutureTask

class VRCompositorManager internal constructor(
        private val mBinder: IVRCompositorManager
) {

    fun registerCompositor(
            compositor: IVRCompositor,
            info: VRCompositorInfo
    ) {
        try {
            mBinder.registerCompositor(compositor, info.toBundle())
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    fun unregisterCompositor(compositor: IVRCompositor) {
        try {
            mBinder.unregisterCompositor(compositor)
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    fun subscribeListener(listener: Listener) {
        try {
            mBinder.subscribeListener(listener.binder)
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    fun unsubscribeListener(listener: Listener) {
        try {
            mBinder.unsubscribeListener(listener.binder)
        } catch (e: DeadObjectException) {
            Log.e("VRCORE", "VRCompositorManager: remote is dead", e)
        }
    }

    abstract class Listener {
        /**
         * One stub per Listener, so subscribing and unsubscribing the same Listener send the same
         * binder to the remote.
         */
        internal val binder = object : IVRCompositorListener.Stub() {
            override fun compositorAvailable(binder: IVRCompositor, info: Bundle?) {
                Log.d("VRCORE", "compositorAvaileable: binder=$binder, info=$info")
                // The wrapper is built on the calling thread, but the state change and the
                // subclass callback run only on the main thread.
                val compositor = VRCompositor(binder, VRCompositorInfo.from(info))

                mHandler.post {
                    // A second available notification before an unavailable one makes this check
                    // throw on the main thread.
                    check(mCompositor == null)
                    mCompositor = compositor

                    onCompositorAvailable(compositor)
                }
            }

            override fun compositorUnavailable(binder: IVRCompositor) {
                Log.d("VRCORE", "compositorUnavailable: binder=$binder")
                val future = FutureTask<Unit> {
                    check(mCompositor != null)
                    onCompositorUnavailable(mCompositor!!)
                    mCompositor = null
                }

                // Wait until the main thread has handled the removal.
                mHandler.post(future)
                // Blocks the calling thread until the removal has run; an exception from the check
                // or the subclass callback is rethrown here wrapped in ExecutionException.
                future.get()
            }
        }

        /**
         * Bound to the main looper, so every change to mCompositor happens on one thread.
         */
        private val mHandler = Handler(Looper.getMainLooper())
        private var mCompositor: VRCompositor? = null

        abstract fun onCompositorAvailable(compositor: VRCompositor)
        abstract fun onCompositorUnavailable(compositor: VRCompositor)
    }
}
