/*
 * Gets the controller manager service through VRServiceManager and hands out VRControllerProvider
 * objects when the service reports one. Impl registers a listener, with a client profile bundle,
 * whose callbacks complete or replace two shared futures: the current provider binder and the
 * future that marks that binder as closed. acquireAsync reads both under the Impl lock, waits for
 * the provider on the main dispatcher and wraps it. The result is null when the service could not
 * be acquired, when it reports onNull, or after close.
 */
package com.htc.vr.client

import android.os.RemoteException
import android.util.Log
import com.htc.vr.component.IVRControllerProvider
import com.htc.vr.core.IVRControllerManager
import com.htc.vr.core.IVRControllerProviderListener
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.VRClientProfile
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val TAG = "[${VRControllerManager::class.java.simpleName}]"

class VRControllerManager(private val mServiceManager: VRServiceManager) : AutoCloseable {

    /**
     * Null when acquireService returns no binder; acquireAsync then gives an already completed
     * null result.
     */
    internal val impl: Impl? = run {
        Log.d(TAG, "init")
        val binder = mServiceManager.acquireService(IVRControllerManager::class.java.canonicalName!!)
        binder?.let {
            ReflectionHelper.asInterface(it, IVRControllerManager::class.java) as IVRControllerManager
        }?.let {
            Log.d(TAG, "acquireService success")
            Impl(it)
        }
    }

    fun acquireAsync(): CompletableDeferred<VRControllerProvider?> {
        Log.d(TAG, "acquireAsync.")
        return impl?.acquireAsync() ?: CompletableDeferred<VRControllerProvider?>().apply {
            complete(null)
        }
    }

    /**
     * Same result as acquireAsync, but delivered as a CompletableFuture that is completed from a
     * coroutine on the main dispatcher.
     */
    fun acquireAsyncByOverlay(): CompletableFuture<VRControllerProvider?> {
        val deferred = CompletableFuture<VRControllerProvider?>()
        CoroutineScope(Dispatchers.Main).launch {
            deferred.complete(this@VRControllerManager.acquireAsync().await())
        }
        return deferred
    }

    @Throws(RemoteException::class)
    override fun close() {
        impl?.close()
    }

    class Impl(val mBinder: IVRControllerManager) : AutoCloseable {
        private val mConfig = VRClientProfile(
            5006000,
            "5.6.0-u10",
            1
        )

        /**
         * Completed by onAvailable with the binder, or with null by onNull or close; onUnavailable
         * replaces it, so later acquires wait for the next onAvailable.
         */
        private var mActiveProvider: CompletableDeferred<IVRControllerProvider?> =
            CompletableDeferred<IVRControllerProvider?>()
        /**
         * Completed on onUnavailable and then replaced; each provider keeps the future that was
         * current when it was acquired.
         */
        private var mActiveClosed = CompletableFuture<Unit>()

        private val mListener = object : IVRControllerProviderListener.Stub() {
            override fun onAvailable(binder: IVRControllerProvider) {
                Log.i(TAG, "onAvailiable ${binder.toString()}")
                // If the deferred is already completed, this completion has no effect and the
                // earlier value stays.
                mActiveProvider.complete(binder)
            }

            override fun onUnavailable(binder: IVRControllerProvider) {
                Log.i(TAG, "onUnavailable ${binder.toString()}")
                // Uses the same monitor as the synchronized acquireAsync, so an acquire sees
                // either the old pair or the new pair, never one of each.
                synchronized(this@Impl) {
                    mActiveClosed.complete(Unit)
                    mActiveClosed = CompletableFuture()
                    mActiveProvider = CompletableDeferred()
                }
            }

            override fun onNull() {
                Log.d(TAG, "onNull")
                mActiveProvider.complete(null)
            }
        }

        init {
            Log.d(TAG, "registerListener")
            mBinder.registerListener(mListener, mConfig.toBundle())
        }

        @Synchronized
        fun acquireAsync(): CompletableDeferred<VRControllerProvider?> {
            val deferred = CompletableDeferred<VRControllerProvider?>()
            val provider = mActiveProvider
            val closed = mActiveClosed
            CoroutineScope(Dispatchers.Main).launch {
                provider.await()?.let {
                    // closed is read together with provider under the lock, so the provider gets
                    // the future that belongs to the same binder.
                    deferred.complete(VRControllerProvider(it, closed))
                } ?: deferred.complete(null)
            }

            return deferred
        }

        @Throws(RemoteException::class)
        override fun close() {
            // Wakes acquires that are still waiting, giving them null, before the listener is
            // unregistered.
            mActiveProvider.complete(null)
            mBinder.unregisterListener(mListener)
        }
    }
}
