/*
 * Connects a client to the notify-device service that VRServiceManager supplies, and hands out
 * providers asynchronously. On construction, Impl registers a binder listener. That listener
 * completes a deferred when a provider or null arrives. When the provider becomes unavailable, it
 * completes that session's closed-future and swaps in fresh futures. Each acquire takes the
 * current pair under the lock, awaits the provider on the main dispatcher, and wraps it with its
 * closed-future.
 */
package com.htc.vr.client

import android.os.RemoteException
import android.util.Log
import com.htc.vr.component.INotifyDeviceProvider
import com.htc.vr.core.INotifyDeviceManager
import com.htc.vr.core.IVRNotifyDeviceProviderListener
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.VRClientProfile
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "[inv_VRNotifyDeviceManager]"
class VRNotifyDeviceManager(private val mServiceManager: VRServiceManager) : AutoCloseable {
    class Impl(val mBinder: INotifyDeviceManager) : AutoCloseable {
        /**
         * A completed deferred ignores later complete calls. Once a provider or null arrives,
         * every acquire returns that value immediately until onUnavailable swaps the pair.
         */
        private var mActiveProvider = CompletableDeferred<INotifyDeviceProvider?>()
        private var mActiveClosed = CompletableFuture<Unit>()

        private val mConfig = VRClientProfile(5001001, "5.1.1-u04", 1)
        private val mListener = object : IVRNotifyDeviceProviderListener.Stub(){

            override fun onAvailable(binder: INotifyDeviceProvider) {
                Log.i(TAG,"onAvailiable $binder")
                mActiveProvider.complete(binder)
            }

            override fun onUnavailable(binder: INotifyDeviceProvider) {
                Log.i(TAG,"onUnavailable $binder")
                // The old closed-future is completed before the swap, so holders of the previous
                // provider learn that their session ended.
                mActiveClosed.complete(Unit)
                // Fresh state so the next acquire waits for a new provider
                synchronized(this@Impl) {
                    mActiveClosed = CompletableFuture()
                    mActiveProvider = CompletableDeferred()
                }
            }

            override fun onNull() {
                Log.d(TAG, "onNull")
                // Any waiting acquire then yields null. If the deferred already holds a provider,
                // this call changes nothing.
                mActiveProvider.complete(null)
            }
        }

        init {
            Log.d(TAG, "registerListener")
            mBinder.registerListener(mListener,mConfig.toBundle())
        }

        @Synchronized
        fun acquireAsync():CompletableDeferred<VRNotifyDeviceProvider?> {
            val result = CompletableDeferred<VRNotifyDeviceProvider?>()
            val provider = mActiveProvider
            val closed = mActiveClosed
            CoroutineScope(Dispatchers.Main).launch {
                // Both futures are captured together under the lock, so the provider is paired with
                // the closed-future of the session it came from.
                val acquire = provider.await()
                if(acquire != null){
                    result.complete(VRNotifyDeviceProvider(acquire, closed))
                }else{
                    result.complete(null)
                }
            }
            return result
        }

        @Throws(RemoteException::class)
        override fun close() {
            // Pending acquires finish with null instead of waiting forever. This has no effect if
            // a provider already arrived.
            mActiveProvider.complete(null)
            mBinder.unregisterListener(mListener)
        }

    }

    /**
     * This is null when the service lookup fails. Every public method then yields null or does
     * nothing.
     */
    private val impl: Impl?

    init {
        Log.d(TAG, "init")
        val binder = mServiceManager.acquireService(INotifyDeviceManager::class.java.canonicalName!!)
        val service = binder?.let { ReflectionHelper.asInterface(it, INotifyDeviceManager::class.java) as INotifyDeviceManager }

        impl = if(service != null){
            Log.d(TAG, "acquireService success")
            Impl(service)
        }else{
            null
        }
    }

    fun acquireAsync(): CompletableDeferred<VRNotifyDeviceProvider?> {
        Log.d(TAG, "acquireAsync.")
        // Without a service, this returns a deferred that is already completed with null.
        return impl?.acquireAsync() ?: CompletableDeferred<VRNotifyDeviceProvider?>().also { it.complete(null) }
    }

    fun acquireAsyncByOverlay():CompletableFuture<VRNotifyDeviceProvider?> {
        val future = CompletableFuture<VRNotifyDeviceProvider?>()
        CoroutineScope(Dispatchers.Main).launch {
            // Bridges the deferred to a CompletableFuture for callers outside coroutines. A null
            // impl completes the future with null.
            future.complete(impl?.acquireAsync()?.await())
        }
        return future
    }



    @Throws(RemoteException::class)
    override fun close() {
        impl?.close()
    }
}
