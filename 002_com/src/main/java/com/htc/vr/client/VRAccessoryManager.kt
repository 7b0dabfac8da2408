package com.htc.vr.client

import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.htc.vr.component.IAccessoryDevice
import com.htc.vr.core.BinderRecord
import com.htc.vr.core.IAccessoryManager
import com.htc.vr.core.IAvailableListener
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.VRClientProfile
import java.util.HashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 配件管理員物件
 */
public class VRAccessoryManager internal constructor(service:IAccessoryManager) : AutoCloseable {
    class Impl(val mService:IAccessoryManager) : AutoCloseable {
        private val TAG = "[AccessoryManager]"
        /**
         * Completed by close() or by the BinderRecord callback on the server binder. Completing it
         * again has no effect.
         */
        val closed = CompletableDeferred<Unit>()
        val mDeviceList = HashMap<String, VRAccessory>()

        class AvailableListener(val user:String):IAvailableListener.Stub() {
            // Completed once, with the device binder from onAvailable or with null from onNull
            // or a failed getService. onUnavailable replaces it with a fresh one, which the next
            // onAvailable completes, so a later acquire waits for the device to come back.
            @Volatile var deferred = CompletableDeferred<IBinder?>()

            override fun onAvailable(binder:IBinder) {
                Log.d("[AccessoryManager]", "onAvailable[$user]")
                deferred.complete(binder)
            }

            override fun onUnavailable(binder:IBinder) {
                Log.d("[AccessoryManager]", "onUnavailable[$user]")
                deferred = CompletableDeferred()
            }

            override fun onNull() {
                Log.d("[AccessoryManager]", "onNull[$user]")
                deferred.complete(null)
            }
        }
        /**
         * One listener per user. A repeated acquireAsync for that user reuses it and its current
         * result, without calling getService again; a null result takes the listener out, so the
         * next acquire asks again.
         */
        val mListenerList = HashMap<String, AvailableListener>()

        val profiles:Map<String, List<String>>
            get() {
                return emptyMap()
            }

        private fun getConfig(user:String):Bundle {
            return VRClientProfile(5001001, "5.1.1-u04", 1, Bundle().apply { putString("userPath", user) })
                    .toBundle()
        }

        private val mServerBinder = BinderRecord(mService.asBinder()) {
            closed.complete(Unit)
        }

        @Synchronized
        fun acquireAsync(user: String):Deferred<VRAccessory?> {
            Log.d(TAG, "acquireAsync($user)")
            val deferred = CompletableDeferred<VRAccessory?>()

            // @Synchronized covers only launching. getOrPut runs later on the main thread, and the
            // deferred is returned at once.
            CoroutineScope(Dispatchers.Main).launch {
                mListenerList.getOrPut(user) { AvailableListener(user).also {
                    try {
                        // A RemoteException is logged and gives null. The listener is then taken
                        // out of the map, so a later acquire for the user asks again.
                        mService.getService(getConfig(user), it)
                    } catch (e:DeadObjectException) {
                        Log.d(TAG, "Server crashed", e)
                        it.deferred.complete(null)
                        CoroutineScope(Dispatchers.Main).launch { mListenerList.remove(user) }
                    } catch (e:RemoteException) {
                        Log.d(TAG, "Server crashed", e)
                        it.deferred.complete(null)
                        CoroutineScope(Dispatchers.Main).launch { mListenerList.remove(user) }
                    }

                } }.also { item ->
                    item.deferred.await()?.let {
                        // Each call wraps the binder in a new VRAccessory, so two calls for one
                        // user give separate objects on the same remote device.
                        VRAccessory(user, ReflectionHelper.asInterface(it, IAccessoryDevice::class.java) as IAccessoryDevice)
                                .also { device -> deferred.complete(device) }
                    }?: deferred.complete(null).also { mListenerList.remove(user, item) }
                }
            }

            return deferred
        }

        @Synchronized
        override fun close() {
            Log.d(TAG, "close")
            mDeviceList.onEach { }
            closed.complete(Unit)
        }
    }
    private val TAG = "[${this::class.java.simpleName}]"
    private val mService = service

    private val impl = Impl(mService)

    public fun acquireAsync(user: String):Deferred<VRAccessory?> = impl.acquireAsync(user)

    public val closed: CompletableDeferred<Unit> get() = impl.closed

    override fun close() {
        impl.close()
    }

    init {
        Log.i(TAG, "consumer XR_VERSION is 5.1.1-u04 [Wed Jan 18 09:14:27 CST 2023]")
    }
}
