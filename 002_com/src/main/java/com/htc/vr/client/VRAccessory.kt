/*
 * VRAccessory wraps one remote accessory device for one user path and hands its capabilities to
 * callers as local proxy objects. A caller registers a DeviceListener. The service then calls back
 * onConnected through the inner stub. That callback fetches the device information, builds one
 * proxy per recognised feature binder, and then forwards the event. acquireFeature reads those
 * proxies until onDisconnected closes and clears them. The required order is register, unregister,
 * then close; close is refused while registered. Shared state is guarded by the VRAccessory
 * monitor.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.util.Log
import com.htc.vr.ComponentInfo
import com.htc.vr.HapticDevice
import com.htc.vr.component.IAccessoryDevice
import com.htc.vr.component.IBattery
import com.htc.vr.component.IDeviceListener
import com.htc.vr.component.IHaptic
import com.htc.vr.component.IInputSource
import com.htc.vr.component.IRenderAsset
import com.htc.vr.component.ISensorTracking
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.VRClientProfile
import com.htc.vr.ext.AccessoryDeviceInfo
import com.htc.vr.ext.AccessoryExt
import com.htc.xr.client.DeviceListener
import java.util.HashMap
import android.os.RemoteException

/**
 * 配件物件
 *
 * @property user 用户ID
 */
public class VRAccessory internal constructor(
        public val user:String,
        private val mService:IAccessoryDevice
):AutoCloseable {
    /**
     * 註冊監聽器
     *
     * 在此函數註冊監聽器後才能收到 [DeviceListener.onConnected] 事件。
     *
     * @param listener 事件監聽器
     * @throws IllegalStateException:
     * - 已經呼叫 [register]
     * - 已經呼叫 [close]
     */
    @Synchronized
    public fun register(listener:DeviceListener) {
        Log.d(TAG, "[$user] register mStarted=$mStarted")
        // A second register without an unregister in between throws here, before any listener is
        // created.
        check(mStarted.not()) { "$TAG The [$user] has been register" }
        check(mClosed.not()) { "$TAG The [$user] has been closed" }

        mListener = DeviceListenerImpl(listener)

        try {
            mService.registerDeviceListener(mListener!!, mConfig)
            mStarted = true
        } catch (e:RemoteException) {
            Log.w(TAG, "register ${e.message}")
            // On failure the listener is dropped and mStarted stays false, so register can be
            // retried after the exception propagates.
            mListener = null
            throw e
        }

        Log.d(TAG, "[$user] register mStarted=$mStarted")
    }

    /** 獲取配件資料 */
    public val profile: ComponentInfo? get() = mInfo?.profile

    /** 獲取配件的擴展資料 */
    public val extension: Bundle? get() = mInfo?.extension

    /**
     * 註銷監聽器
     *
     * @throws IllegalStateException:
     * - 尚未呼叫 [register]
     * - 已經呼叫 [close]
     */
    @Synchronized
    public fun unregister() {
        Log.d(TAG, "[$user] unregister +")
        check(mStarted) { "$TAG The [$user] does not register" }
        check(mClosed.not()) { "$TAG The [$user] has been closed" }

        try {
            // A RemoteException is only logged; the local state below is still reset, so register
            // may be called again.
            mService.unregisterDeviceListener(mListener)
        } catch (e:RemoteException) {
            Log.w(TAG, "unregister ${e.message}")
        }

        mListener = null

        mStarted = false

        Log.d(TAG, "[$user] unregister -")
    }

    @Synchronized
    override fun close() {
        Log.d(TAG, "[$user] close")
        // If register was called, unregister must come first; an accessory that was never
        // registered can be closed directly.
        check(mStarted.not()) { "$TAG The [$user] does not call unregister()" }
        check(mClosed.not()) { "$TAG The $user duplicate call close()" }

        mClosed = true
    }

    /**
     * 獲取功能物件。
     *
     * @param name 物件名稱或全名，或 [Any]::class.java.canonicalName，若沒有該指定功能將回傳 null。
     * @return 一個 [Any]::class.java.canonicalName 物件或 null。
     */
    @Synchronized
    public fun acquireFeature(name:String):Any? {
        // Keys are client-side type names, so asking for the IBattery name finds nothing, while
        // the BatteryDevice name finds the BatteryProxy.
        return mFeatures[name]
    }

    /**
     * 獲取指定類型的物件。
     *
     * @return 一個指定類型的物件
     */
    public inline fun <reified T> acquireFeature():T? {
        // Returns null when T has no canonical name or when the connected device offered no
        // matching feature.
        return T::class.java.canonicalName?.let { acquireFeature(it) }?.let { it as T }
    }

    private val TAG = "[${javaClass.simpleName}]"
    private val mToken = Binder()
    /**
     * Built once in init and sent with both registerDeviceListener and getInformation, carrying
     * the user under "userPath".
     */
    private val mConfig:Bundle
    private val mFeatures = HashMap<String, Any>()
    /**
     * Replaced on each onConnected and left in place after a disconnect; profile and extension
     * stay null until the first connect.
     */
    private var mInfo:AccessoryDeviceInfo? = null

    private var mListener:DeviceListenerImpl? = null

    private var mClosed = false
    private var mStarted = false

    init {
        val config = VRClientProfile(5001001, "5.1.1-u04", AccessoryExt.VERSION)
        config.extra = Bundle().apply {
            putString("userPath", user)
        }
        mConfig = config.toBundle()
    }

    inner class DeviceListenerImpl(private val base:DeviceListener):IDeviceListener.Stub(), DeviceListener {

        override fun onConnected() {
            Log.d(TAG, "onConnected [$user]")
            // Info fetch and map filling happen under the outer lock, so a concurrent
            // acquireFeature sees either none or all of this round's proxies.
            synchronized(this@VRAccessory) {
                try {
                    mService.getInformation(mToken, mConfig).let {
                        AccessoryDeviceInfo.fromBundle(it)
                    }
                } catch (e:RemoteException) {
                    Log.e(TAG, e.message, e)
                    throw e
                }.also {
                    mInfo = it
                    Log.d(TAG, "onConnected [$user] $mInfo")
                    // Each binder is handled on its own: a failing descriptor lookup or proxy
                    // construction is logged and skipped, and the remaining features are still
                    // added.
                    for (binder in it.features) {
                        try {
                            Log.d(TAG, "Support: ${binder.interfaceDescriptor}")
                            when(binder.interfaceDescriptor) {
                                IBattery::class.java.canonicalName -> mFeatures.put(BatteryDevice::class.java.canonicalName, BatteryProxy(ReflectionHelper.asInterface(binder, IBattery::class.java) as IBattery))
                                IInputSource::class.java.canonicalName -> mFeatures.put(InputSource::class.java.canonicalName, InputSourceProxy(ReflectionHelper.asInterface(binder, IInputSource::class.java) as IInputSource))
                                ISensorTracking::class.java.canonicalName -> mFeatures.put(SensorTracking::class.java.canonicalName, SensorTrackingProxy(ReflectionHelper.asInterface(binder, ISensorTracking::class.java) as ISensorTracking))
                                IHaptic::class.java.canonicalName -> mFeatures.put(HapticDevice::class.java.canonicalName, HapticProxy(ReflectionHelper.asInterface(binder, IHaptic::class.java) as IHaptic))
                                IRenderAsset::class.java.canonicalName -> mFeatures.put(RenderAsset::class.java.canonicalName, RenderAssetProxy(ReflectionHelper.asInterface(binder, IRenderAsset::class.java) as IRenderAsset))
                                else -> Log.i(TAG, "not support ${binder.interfaceDescriptor}")
                            }
                        } catch (e:Exception) {
                            Log.e(TAG, "${binder.interfaceDescriptor} has error.", e)
                        }
                    }
                }
            }

            // The base listener is called outside the outer lock, after all features are in place,
            // so it can call acquireFeature from the callback.
            try {
                Log.d(TAG, "call onConnected")
                base.onConnected()
            } catch (e:Exception) {
                Log.e(TAG, "[$user] has error", e)
                throw e
            }
        }

        /**
         * This locks the DeviceListenerImpl instance; the VRAccessory lock is taken only in the
         * cleanup block below.
         */
        @Synchronized
        override fun onDisconnected() {
            Log.d(TAG, "onDisconnected [$user] $mInfo")
            // The base listener is notified before cleanup, so features are still reachable during
            // its callback.
            try {
                base.onDisconnected()
            } catch (e:Exception) {
                Log.e(TAG, "[$user] has error", e)
                throw e
            }

            synchronized(this@VRAccessory) {
                // Only proxies implementing AutoCloseable are closed; every entry is then removed,
                // so acquireFeature returns null until the next onConnected.
                for (obj in mFeatures.values) {
                    if (obj is AutoCloseable) {
                        obj.close()
                    }
                }
                mFeatures.clear()
            }
        }
    }
}
