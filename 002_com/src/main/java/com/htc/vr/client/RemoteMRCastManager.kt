/*
 * Connects a client to the remote MR cast manager service and hands out RemoteMRCastProvider
 * instances. On construction it acquires the service and, if present, builds an Impl. Impl
 * registers a listener carrying the client's version profile. The listener completes a deferred
 * with the provider binder or null. When a provider goes away, it completes that provider's closed
 * future and installs a fresh pair for the next provider.
 */
package com.htc.vr.client

import android.os.RemoteException
import android.util.Log
import com.htc.vr.component.IRemoteMRCastProvider
import com.htc.vr.core.IRemoteMRCastManager
import com.htc.vr.core.IRemoteMRCastProviderListener
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.VRClientProfile
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "[mcr_RemoteMRCastManagerC]"

class RemoteMRCastManager internal constructor(private val mServiceManager: VRServiceManager): AutoCloseable {

    class Impl(val mBinder: IRemoteMRCastManager
    ): AutoCloseable {

        private val mConfig: VRClientProfile = VRClientProfile(
            VERSION_CODE,
            VERSION_STRING,
            API_VERSION
        )

        /**
         * Replaced together with mActiveClosed under the Impl lock. It is volatile so listener
         * threads and acquireAsync see the latest pair.
         */
        @Volatile
        private var mActiveProvider: CompletableDeferred<IRemoteMRCastProvider?> = CompletableDeferred()
        @Volatile
        private var mActiveClosed = CompletableFuture<Unit>()

        private val mListener = object: IRemoteMRCastProviderListener.Stub() {
            override fun onAvailable(binder: IRemoteMRCastProvider) {
                Log.i(TAG, "onAvailiable $binder")
                mActiveProvider.complete(binder)
            }

            // Completing the old closed future signals providers built from it. Later acquires
            // then wait for the next onAvailable.
            override fun onUnavailable(binder: IRemoteMRCastProvider) {
                Log.i(TAG, "onUnavailable $binder")
                synchronized(this@Impl) {
                    mActiveClosed.complete(Unit)
                    mActiveClosed = CompletableFuture()
                    mActiveProvider = CompletableDeferred()
                }
            }

            // After this, a later onAvailable cannot complete the same deferred. Acquires keep
            // resolving to null until onUnavailable installs a fresh one.
            override fun onNull() {
                Log.d(TAG, "onNull")
                mActiveProvider.complete(null)
            }
        }

        init {
            Log.d(TAG, "registerListener")
            mBinder.registerListener(mListener, mConfig.toBundle())
        }

        /**
         * Shares the Impl lock with onUnavailable, so the two futures read below always belong to
         * the same provider.
         */
        @Synchronized
        fun acquireAsync(): CompletableDeferred<RemoteMRCastProvider?> {
          val provider = CompletableDeferred<RemoteMRCastProvider?>()
          val activeProvider = mActiveProvider
          val activeClosed = mActiveClosed
          CoroutineScope(Dispatchers.Main).launch {
            val binder = activeProvider.await()
            binder?.let {
              // Both futures were read together, so the provider gets the closed future of the
              // provider it was given.
              provider.complete(RemoteMRCastProvider(it, activeClosed))
            } ?: run {
              provider.complete(null)
            }
          }
          return provider
        }

        @Throws(RemoteException::class)
        override fun close() {
            // Releases pending acquires with null before unregistering. A deferred already holding
            // a binder keeps it.
            mActiveProvider.complete(null)
            mBinder.unregisterListener(mListener)
        }
    }

    private val impl: Impl? = let {
        Log.d(TAG, "init")
        val binder = mServiceManager.acquireService(
            IRemoteMRCastManager::class.java.canonicalName!!
        )
        val manager = binder?.let {
            ReflectionHelper.asInterface(it, IRemoteMRCastManager::class.java) as IRemoteMRCastManager
        }

        manager?.let {
            Log.d(TAG, "acquireService success")
            Impl(it)
        }
    }

    fun acquireAsync(): CompletableDeferred<RemoteMRCastProvider?> {
        Log.d(TAG, "acquireAsync.")
        // If the service could not be acquired, returns an already completed null deferred instead
        // of failing.
        return impl?.acquireAsync() ?: run {
            val provider = CompletableDeferred<RemoteMRCastProvider?>()
            provider.complete(null)
            return provider
        }
    }

    @Throws(RemoteException::class)
    override fun close() {
        impl?.close()
    }

    companion object {
        internal const val VERSION_CODE = 5001001
        internal const val VERSION_STRING = "5.1.1-u04"
        internal const val API_VERSION = 1
    }
}
