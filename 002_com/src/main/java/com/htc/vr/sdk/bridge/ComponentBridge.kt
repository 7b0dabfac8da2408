/*
 * Connects the VR client's service components to native code. The constructor links a binder death
 * recipient, hands the first device profile to native code and builds each available component:
 * lip, hand tracking, hand gesture, tracker and notify-device components arrive asynchronously,
 * while the eye components are built on the spot. Each component is wrapped, its native handle or
 * object is registered with a native setter, and it is kept in a field that the lifecycle methods
 * forward to. Lip, hand and tracker wrappers re-acquire themselves when their remote side dies,
 * and close clears the native references before closing the wrappers.
 */
package com.htc.vr.sdk.bridge

import android.os.IBinder
import com.htc.vr.DevProfile
import com.htc.vr.client.Logger
import com.htc.vr.client.RemoteTrackerManager
import com.htc.vr.client.TrackerProvider
import com.htc.vr.client.VRClient
import com.htc.vr.client.VRHandGesture
import com.htc.vr.client.VRHandManager
import com.htc.vr.client.VRHandTracking
import com.htc.vr.client.VRLipExp
import com.htc.vr.client.VRLipExpManager
import com.htc.vr.client.VRNotifyDeviceManager
import com.htc.vr.client.tracker.XRTrackerProvider
import com.htc.vr.sdk.ElectronicHandModule
import com.htc.vr.sdk.EyeTrackingModule
import com.htc.vr.sdk.VRVersion
import com.htc.vr.sdk.tools.Utils
import java.util.function.Consumer
import kotlin.jvm.JvmStatic


/**
 * Owns native resources (the profile pointer and the registered handles), so close must run to
 * release them.
 */
class ComponentBridge(val vrClient: VRClient) : AutoCloseable {
    private val TAG = "[" + javaClass.getSimpleName() + "]"
    /**
     * Read once at construction and true only when the property is exactly "1"; together with the
     * server version it picks the tracker provider in initTrackerModule.
     */
    val enableAccessory = Utils.getSystemProperties("persist.enable.accessory") == "1"
    /**
     * Native pointer returned by nativeSetProfile; it stays 0 until the asynchronous profile
     * callback runs, and close passes whatever value it holds to nativeFreeProfile.
     */
    var profilePtr: Long = 0
    /**
     * These component fields are null until their acquisition completes with a non-null value, and
     * each free method sets its field back to null.
     */
    var lipExp: LipExp? = null
    var eyeExp: EyeExp? = null
    var handTracking: HandTracking? = null
    var handGesture: HandGesture? = null
    var electronicHandModule: ElectronicHandModule? = null
    var trackerModule: TrackerModule? = null
    var notifydeviceModule: NotifyDeviceModule? = null
    /**
     * Non-null and assigned at the end of init, so it is the one component that close and the
     * lifecycle methods can rely on.
     */
    val eyeTrackingModule: EyeTrackingModule
    /**
     * Only logs; rebuilding after a remote death happens per component through each component's
     * died future.
     */
    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            Logger.d("$TAG VRClient is death.")
        }
    }

    private external fun nativeFreeProfile(ptr: Long)
    private external fun nativeSetProfile(values: DevProfile): Long
    private external fun nativeSetEyeTrackingModule(module: EyeTrackingModule)
    private external fun nativeSetElectronicHandModule(module: ElectronicHandModule)

    companion object {
        @JvmStatic
        external fun nPushEvent(event: Int, timestamp: Long, devType: Int, p3: Int): Boolean

        @JvmStatic
        external fun nativePushConnectedEvent(deviceType: Int, connected: Boolean, timestamp: Long)

        @JvmStatic
        private external fun nSetWvrLipExp(ptr: Long)
        @JvmStatic
        private external fun nSetWvrHandTracking(ptr: Long)
        @JvmStatic
        private external fun nSetWvrHandGesture(ptr: Long)
        @JvmStatic
        private external fun nSetWvrEyeExp(ptr: Long)
        @JvmStatic
        private external fun nSetTrackerModule(ptr: Long)
        @JvmStatic
        private external fun nSetNotifyDeviceModule(ptr: Long)
        @JvmStatic
        external fun nPushTrackerEvent(event: Int, timestamp: Long, trackerId: Int, p3: Int): Boolean
    }

    init {
        Logger.d(TAG + " VRClient RuntimeVersion: " + VRVersion.getInstance().runtimeVersion + ".")
        Logger.d(TAG + " VRClient ServerVersion: " + VRVersion.getInstance().serverVersion + ".")

        // Registered with the same recipient and flags that close later passes to unlinkToDeath.
        vrClient.binder.linkToDeath(deathRecipient, 0)

        // A null profile result returns early and leaves profilePtr at 0.
        vrClient.profileManager?.acquireFirstAsync()?.thenAccept { it ->
            if (null == it) {
                return@thenAccept
            }

            profilePtr = nativeSetProfile(it.load())
        }

        // Each manager is optional, and a component is only built when its manager is present.
        vrClient.lipManager?.let { initLipExp(it) }

        vrClient.handManager?.let {
            initHandTracking(it)
            initHandGesture(it)
        }

        initElectronicHand(vrClient)

        vrClient.trackerManager?.let { initTrackerModule(it) }

        vrClient.notifydeviceManager?.let { initNotifyDevice(it) }

        // Every component built in this class forwards its events to native code through
        // nPushEvent, except the tracker module, which uses nPushTrackerEvent.
        val eyeExp = EyeExp(vrClient, { event, timestamp, devType, p3 ->
            nPushEvent(event, timestamp, devType, p3)
        })

        // The handle is registered with native code before the field is stored, unlike the eye
        // tracking module below, which is passed to native code as an object.
        nSetWvrEyeExp(eyeExp.handle)
        this.eyeExp = eyeExp


        val eyeTracingModule = EyeTrackingModule(this.vrClient, { event, timestamp, devType, p3 ->
            nPushEvent(event, timestamp, devType, p3)
        })
        nativeSetEyeTrackingModule(eyeTracingModule)
        eyeTrackingModule = eyeTracingModule
    }

    /**
     * Acquires the lip component, wraps it, registers its handle and stores it. Two paths rebuild
     * it: the wrapper's own callback and the died future, and each one frees the current wrapper
     * before calling initLipExp again.
     */
    internal fun initLipExp(lipExpMgr: VRLipExpManager) {
        lipExpMgr.acquireLipExpAsync().thenAccept(object : Consumer<VRLipExp?> {
            override fun accept(value: VRLipExp?) {
                Logger.d(TAG + " acquireLipExpAsync thenAccept " + value)
                if (null == value) {
                    return
                }
                val lipExp = LipExp(
                    value,
                    { event, timestamp, devType, p3 -> nPushEvent(event, timestamp, devType, p3) },
                    {
                        freeLipExp()
                        vrClient.lipManager?.let { initLipExp(it) }
                    })

                // The native side holds this handle until freeLipExp replaces it with 0.
                nSetWvrLipExp(lipExp.handle)
                Logger.d(TAG + " lip handle = " + lipExp.handle)

                this@ComponentBridge.lipExp = lipExp

                // Rebuild the component when the remote side dies
                value.died.thenAccept {
                    freeLipExp()
                    vrClient.lipManager?.let { initLipExp(it) }
                }
            }
        })
    }

    internal fun freeLipExp() {
        // The null check lets the free method be called more than once. Clearing the native handle
        // to 0 before close keeps native code from reaching a wrapper that is being closed.
        if (null != lipExp) {
            nSetWvrLipExp(0)
            lipExp?.close()
            lipExp = null
        }
    }

    /**
     * Declares InterruptedException, which is why close declares it as well.
     */
    @Throws(InterruptedException::class)
    private fun freeEyeExp() {
        Logger.d(TAG + " freeEyeExp")
        if (null != eyeExp) {
            nSetWvrEyeExp(0)
            eyeExp?.close()
            eyeExp = null
        }
    }

    /**
     * Same acquire, wrap, register and rebuild-on-death sequence as initLipExp, using the hand
     * manager.
     */
    internal fun initHandTracking(handMgr: VRHandManager) {
        val future = handMgr.acquireHandTrackingAsync()

        future.thenAccept(object : Consumer<VRHandTracking?> {
            override fun accept(value: VRHandTracking?) {
                Logger.d(TAG + " acquireHandTrackingAsync thenAccept " + value)
                if (null == value) {
                    return
                }

                // The restart callback frees only the tracking wrapper and re-acquires it, so the
                // gesture wrapper from the same manager is left untouched.
                val handTracking = HandTracking(
                    value,
                    { event, timestamp, devType, p3 -> nPushEvent(event, timestamp, devType, p3) },
                    {
                        freeHandTracking()
                        vrClient.handManager?.let { initHandTracking(it) }
                    }
                )

                nSetWvrHandTracking(handTracking.handle)
                Logger.d(TAG + " tracking handle = " + handTracking.handle)

                this@ComponentBridge.handTracking = handTracking

                value.died.thenAccept {
                    freeHandTracking()
                    vrClient.handManager?.let { initHandTracking(it) }
                }
            }
        })
    }

    /**
     * Same guard and order as freeLipExp: clear the native handle first, then close the wrapper.
     */
    internal fun freeHandTracking() {
        if (null != handTracking) {
            nSetWvrHandTracking(0)
            handTracking?.close()
            handTracking = null
        }
    }

    /**
     * Mirrors initHandTracking for the gesture component; both are started from the same hand
     * manager in init.
     */
    internal fun initHandGesture(handMgr: VRHandManager) {
        val future = handMgr.acquireHandGestureAsync()

        future.thenAccept(object : Consumer<VRHandGesture?> {
            override fun accept(value: VRHandGesture?) {
                Logger.d(TAG + " acquireHandGestureAsync thenAccept " + value)
                if (null == value) {
                    return
                }
                val handGesture = HandGesture(
                    value,
                    { event, timestamp, devType, p3 -> nPushEvent(event, timestamp, devType, p3) },
                    {
                        freeHandGesture()
                        vrClient.handManager?.let { initHandGesture(it) }
                    }
                )

                nSetWvrHandGesture(handGesture.handle)
                Logger.d(TAG + " gesture handle = " + handGesture.handle)

                this@ComponentBridge.handGesture = handGesture

                value.died.thenAccept {
                    freeHandGesture()
                    vrClient.handManager?.let { initHandGesture(it) }
                }
            }
        })
    }

    /**
     * Same guard and order as freeLipExp.
     */
    internal fun freeHandGesture() {
        if (null != handGesture) {
            nSetWvrHandGesture(0)
            handGesture?.close()
            handGesture = null
        }
    }

    /**
     * Built synchronously with no death handling; the module object itself goes to native code,
     * not a handle.
     */
    private fun initElectronicHand(vrClient: VRClient) {
        Logger.d(TAG + " initElectronicHand")
        val electronicHandModule = ElectronicHandModule(vrClient)
        nativeSetElectronicHandModule(electronicHandModule)
        this.electronicHandModule = electronicHandModule
    }

    /**
     * Each rebuild re-checks the same condition, so it takes the same branch as before unless the
     * server version it reports has changed.
     */
    internal fun initTrackerModule(trackerManager: RemoteTrackerManager) {
        // Older servers without accessory support use the plain tracker provider
        if (VRVersion.getInstance().getServerVersion() < 5002000 && !enableAccessory) {
            val future = trackerManager.acquireTrackerProviderAsync()

            future.thenAccept(object : Consumer<TrackerProvider?> {
                override fun accept(value: TrackerProvider?) {
                    Logger.d(TAG + " acquireTrackerProviderAsync thenAccept " + value)
                    if (null == value) {
                        return
                    }
                    // Tracker events go through nPushTrackerEvent, whose last two arguments are a
                    // tracker id and an input id rather than a device type.
                    val trackerModule = TrackerModule(
                        value,
                        { event, timestamp, trackerId, inputId ->
                            nPushTrackerEvent(
                                event,
                                timestamp,
                                trackerId,
                                inputId
                            )
                        },
                        {
                            freeTrackerModule()
                            vrClient.trackerManager?.let {
                                initTrackerModule(it)
                            }
                        })

                    nSetTrackerModule(trackerModule.handle)
                    Logger.d(TAG + " Tracker handle = " + trackerModule.handle)

                    this@ComponentBridge.trackerModule = trackerModule

                    value.died.thenAccept {
                        freeTrackerModule()
                        vrClient.trackerManager?.let {
                            initTrackerModule(it)
                        }
                    }
                }
            })
        } else {

            // Same wrapping and rebuild logic as the other branch, applied to an
            // XRTrackerProvider.
            val future = trackerManager.acquireXRTrackerProviderAsync(vrClient.accessoryManager)

            future.thenAccept(object : Consumer<XRTrackerProvider?> {
                override fun accept(value: XRTrackerProvider?) {
                    Logger.d(TAG + " acquireXRTrackerProviderAsync thenAccept " + value)
                    if (null == value) {
                        return
                    }
                    val trackerModule = TrackerModule(
                        value,
                        { event, timestamp, trackerId, inputId ->
                            nPushTrackerEvent(
                                event,
                                timestamp,
                                trackerId,
                                inputId
                            )
                        },
                        {
                            freeTrackerModule()
                            vrClient.trackerManager?.let {
                                initTrackerModule(it)
                            }
                        }
                    )

                    nSetTrackerModule(trackerModule.handle)
                    Logger.d(TAG + " Tracker handle = " + trackerModule.handle)

                    this@ComponentBridge.trackerModule = trackerModule

                    value.died.thenAccept {
                        freeTrackerModule()
                        vrClient.trackerManager?.let {
                            initTrackerModule(it)
                        }
                    }
                }
            })

        }
    }

    /**
     * There is no null guard, so the native pointer is set to 0 on every call, even when no
     * tracker module was ever stored.
     */
    internal fun freeTrackerModule() {
        nSetTrackerModule(0)
        trackerModule?.close()
        trackerModule = null
    }

    /**
     * Unlike the other asynchronous components, this one registers no died handler and is never
     * rebuilt after its remote side dies.
     */
    private fun initNotifyDevice(notifydeviceMgr: VRNotifyDeviceManager) {
        notifydeviceMgr.acquireAsyncByOverlay().thenAccept {
            Logger.d(TAG + " acquireAsyncByOverlay thenAccept " + it)
            if (null == it) {
                return@thenAccept
            }
            val notifydeviceModule = NotifyDeviceModule(it)

            nSetNotifyDeviceModule(notifydeviceModule.handle)
            Logger.d(TAG + " NotifyDeviceModule handle = " + notifydeviceModule.handle)
            this.notifydeviceModule = notifydeviceModule
        }
    }

    @Throws(InterruptedException::class)
    private fun freeNotifyDevice() {
        // Clears the native handle to 0 before closing the wrapper, as the other free methods do.
        nSetNotifyDeviceModule(0)
        notifydeviceModule?.close()
        notifydeviceModule = null
    }

    @Throws(InterruptedException::class)
    override fun close() {
        // The order is unlink, then free the profile, then free the handle-based components. The
        // electronic hand and eye tracking modules are closed last, and nothing clears their
        // native references.
        vrClient.binder.unlinkToDeath(deathRecipient, 0)
        nativeFreeProfile(profilePtr)

        freeHandGesture()
        freeHandTracking()
        freeNotifyDevice()
        freeLipExp()
        freeEyeExp()
        freeTrackerModule()
        electronicHandModule?.close()
        eyeTrackingModule.close()
    }

    fun onStart() {
        // The hand and lip wrappers forward through their base, which may be null, so nothing is
        // forwarded for them in that case.
        handGesture?.let { it.base?.onActivityStart() }
        handTracking?.let { it.base?.onActivityStart() }
        lipExp?.let { it.base?.onActivityStart() }

        eyeExp?.onActivityStart()
        eyeTrackingModule?.onActivityStart()

        electronicHandModule?.onActivityStart()

        trackerModule?.onActivityStart()

        notifydeviceModule?.onActivityStart()
    }

    /**
     * Only the two eye components receive resume and pause events.
     */
    fun onResume() {
        eyeTrackingModule?.onActivityResume()
        eyeExp?.onActivityResume()
    }

    fun onPause() {
        eyeTrackingModule?.onActivityPause()

        eyeExp?.onActivityPause()
    }

    /**
     * Mirrors onStart in the same order.
     */
    fun onStop() {
        handGesture?.let { it.base?.onActivityStop() }
        handTracking?.let { it.base?.onActivityStop() }
        lipExp?.let { it.base?.onActivityStop() }

        eyeExp?.onActivityStop()
        eyeTrackingModule?.onActivityStop()

        electronicHandModule?.onActivityStop()

        trackerModule?.onActivityStop()

        notifydeviceModule?.onActivityStop()
    }

    /**
     * Only the electronic hand module needs to know when native code is ready.
     */
    fun onNativeReady() {
        electronicHandModule?.onNativeReady()
    }
}
