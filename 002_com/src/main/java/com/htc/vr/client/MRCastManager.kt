/*
 * Connects a client to the MR cast service and hands out cast providers asynchronously. The outer
 * class looks up the service binder once at construction and, when it is found, delegates to Impl;
 * without it every request completes with null. Impl registers a listener whose callbacks complete
 * a shared provider deferred. When the provider is lost, the listener completes a shared closed
 * future and replaces both, so each availability cycle gets its own pair. Calling close removes
 * the listener and releases any pending waits.
 */
package com.htc.vr.client

import android.util.Log
import com.htc.vr.component.IMRCastProvider
import com.htc.vr.core.IMRCastManager
import com.htc.vr.core.IMRCastProviderListener
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.VRClientProfile
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MRCastManager(private val mServiceManager: VRServiceManager): AutoCloseable{

    private val impl: MRCastManager.Impl?

    init{
        Log.d(MRCAST_TAG, "init")
        // The binder is looked up by the interface's canonical name, and a null result leaves impl
        // null.
        val binder = mServiceManager.acquireService(IMRCastManager::class.java.canonicalName!!)
        val mBinder = binder?.let{ 
            ReflectionHelper.asInterface(binder,IMRCastManager::class.java) as IMRCastManager 
        }
        impl = if (mBinder != null){
            Log.d(MRCAST_TAG, "acquireService success")
            Impl(mBinder)
        }
        else
            null
    }

    /**
     * Acquire mrcast service from server
     * @return CompletableDeferred<MRCastProvider?>, completed with null when no service is available
     */
    fun acquireAsync(): CompletableDeferred<MRCastProvider?>{
        Log.d(MRCAST_TAG, "acquireAsync.")
        val deferred = impl?.acquireAsync()
        if (deferred != null)
            return deferred
        else
            return CompletableDeferred<MRCastProvider?>().also{
                it.complete(null)
            }

    }

    /**
     * Works like acquireAsync but returns a CompletableFuture, which is completed from a coroutine
     * on the main dispatcher and gets null when no service was found.
     */
    fun acquireFirst():CompletableFuture<MRCastProvider?>{
        val future = CompletableFuture<MRCastProvider?>()
        CoroutineScope(Dispatchers.Main).launch{
            val mrcast = impl?.acquireAsync()?.await()
            future.complete(mrcast)
        }
        return future
    }

    override fun close(){
        impl?.close()
    }

    internal class Impl(mBinder: IMRCastManager):AutoCloseable{
        private val mConfig: VRClientProfile
        /**
         * Replaced together with mActiveClosed under the Impl lock whenever the provider becomes
         * unavailable.
         */
        private lateinit var mActiveProvider: CompletableDeferred<IMRCastProvider?>
        private lateinit var mActiveClosed: CompletableFuture<Unit>

        private val mListener = object: IMRCastProviderListener.Stub(){

            override fun onAvailable(binder: IMRCastProvider) {
                Log.i(MRCAST_TAG, "onAvailiable $binder")
                // Completing an already completed deferred has no effect, so a repeated
                // onAvailable before onUnavailable keeps the first provider.
                mActiveProvider.complete(binder)
            }

            override fun onUnavailable(binder: IMRCastProvider) {
                Log.i(MRCAST_TAG, "onUnavailable $binder")
                synchronized(this@Impl) {
                    mActiveClosed.complete(Unit)
                    // Fresh instances make later acquireAsync calls wait for the next onAvailable
                    // instead of reusing the lost provider.
                    mActiveClosed = CompletableFuture<Unit>()
                    mActiveProvider = CompletableDeferred<IMRCastProvider?>()
                }
            }

            override fun onNull() {
                Log.d(MRCAST_TAG, "onNull")
                mActiveProvider.complete(null)
            }
        }

        val mBinder: IMRCastManager

        init{
            mConfig = VRClientProfile(5001001, "5.1.1-u04", 1)

            mActiveProvider = CompletableDeferred()
            mActiveClosed = CompletableFuture()
            this.mBinder = mBinder
            Log.d(MRCAST_TAG, "registerListener")
            mBinder.registerListener(mListener, mConfig.toBundle())
        }

        @Synchronized
        fun acquireAsync(): CompletableDeferred<MRCastProvider?>{
            val deferred = CompletableDeferred<MRCastProvider?>()
            // Both fields are read under the same lock that onUnavailable uses, so a provider is
            // always paired with the closed future of its own cycle.
            val activeProvider = mActiveProvider
            val activeClosed = mActiveClosed
            CoroutineScope(Dispatchers.Main).launch{
                val provider = activeProvider.await()
                if (provider != null)
                    deferred.complete(MRCastProvider(provider, activeClosed))
                else
                    deferred.complete(null)
            }
            return deferred
        }

        override fun close(){
            // Resolves any pending waits with null before the listener is removed.
            mActiveProvider.complete(null)
            mBinder.unregisterListener(mListener)
        }
    }
}
