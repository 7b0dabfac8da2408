/*
 * Wraps a remote controller-provider service for one client. Building the object fetches the
 * provider info and watches the service binder for death. start() asks the service to start with a
 * fixed client profile, then builds one controller for each supported device type from shared
 * memory, controller info and state links. Controllers send haptic requests back through this
 * object to the service. Every service call carries the same Binder token. start() and stop() must
 * alternate, which is enforced by checks on mStarted, and close() drops the listeners and the
 * death watcher.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.RemoteException
import android.util.Log
import com.htc.vr.Device
import com.htc.vr.Haptic
import com.htc.vr.component.IVRControllerProvider
import com.htc.vr.core.BinderRecord
import com.htc.vr.core.ControllerInfo
import com.htc.vr.core.ControllerProviderInfo
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.device.fromBundle
import com.htc.vr.core.device.toBundle
import java.util.concurrent.CompletableFuture

class VRControllerProvider(val mService: IVRControllerProvider,
                           val closed: CompletableFuture<Unit>)
    : AutoCloseable {

    private val TAG = "[${javaClass.simpleName}]"

    /**
     * This one Binder instance is passed as the first argument of every service call made here.
     */
    private val mToken = Binder()

    /**
     * start() requires this to be false, while stop() and both haptic callbacks require it to be
     * true.
     */
    private var mStarted = false
    private val mConfig = VRClientProfile(5003000, "5.3.0-u26", 1)
    /**
     * Keyed by each controller's own type, in the order supportedType listed them.
     */
    private val mControllers = linkedMapOf<Device.Type, IVRController>()
    private val mServerBinder: BinderRecord

    /**
     * Information of this controller provider.
     */
    val information: ControllerProviderInfo = mService.getProviderInfo(mToken).let {
        // Evaluated during construction, so an exception from this remote call propagates out of
        // the constructor.
        ControllerProviderInfo.fromBundle(it)
    }

    /**
     * Controllers may be available after start of this controller provider.
     *
     * @see [IVRController.OnAvailableListener].
     */
    fun setAvailableListener(left: IVRController.OnAvailableListener?, right: IVRController.OnAvailableListener?) {
        // A null listener removes the earlier one for that side. Listeners are only read in
        // createController, so changes made after start() don't reach controllers that already
        // exist.
        if (null != left) {
            mControllerListener[Device.Type.Left] = left
        } else {
            mControllerListener.remove(Device.Type.Left)
        }
        if (null != right) {
            mControllerListener[Device.Type.Right] = right
        } else {
            mControllerListener.remove(Device.Type.Right)
        }
    }

    /**
     * Completed when the death of the service is detected.
     */
    val managerClosed = CompletableFuture<Unit>()

    init {
        // The callback completes managerClosed before close(), so waiters learn of the death even
        // though close() neither stops the provider nor finishes controllers.
        mServerBinder = BinderRecord(mService.asBinder()) {
            Log.i(TAG, "detect death of service: $mService")
            managerClosed.complete(Unit)
            close()
        }
        Log.i(TAG, "_VERSION = 5.3.0-u26")
    }

    /**
     * Filled by setAvailableListener and read by createController for each side.
     */
    private val mControllerListener = linkedMapOf<Device.Type, IVRController.OnAvailableListener>()

    /**
     * Controller {@link Device.Type.Left Left}.
     */
    val left
        get() = mControllers[Device.Type.Left]

    /**
     * Controller {@link Device.Type.Right Right}.
     */
    val right
        get() = mControllers[Device.Type.Right]

    private fun createController(deviceType: Device.Type): IVRController? {
        val deviceId = deviceType.id.toInt()
        // A null from the service for the memory, the info or either state link skips this type
        // entirely.
        val memory = mService.getSharedMemory(mToken, deviceId) ?: return null
        val info = mService.getControllerInfo(mToken, deviceId) ?: return null
        val pose = mService.getStateLink(mToken, deviceId) ?: return null
        val status = mService.getStateLink(mToken, deviceId) ?: return null
        // applyHaptic uses the type the controller passes in, while stopHaptic uses the captured
        // deviceType.
        val c = VRController(mControllerListener[deviceType], ControllerInfo.fromBundle(info), memory,
                StateLink().link(pose), StateLink().link(status),
                _applyHaptic = { type, hapticInfo -> applyHaptic(type, hapticInfo) },
                _stopHaptic = { stopHaptic(deviceType) })
        // Callers receive the VRControllerFocus wrapper, not the bare VRController.
        return VRControllerFocus(c)
    }

    /**
     * Start this controller provider.
     */
    @Synchronized
    fun start(): Boolean {
        Log.i(TAG, "start=$mStarted +")

        // Calling start twice without stop throws IllegalStateException.
        check(!mStarted)

        Log.d(TAG, information.toString())

        try {
            val started = mService.start(mToken, mConfig.toBundle())
            // A false result returns with mStarted still false and no controllers created.
            if (!started) {
                Log.e(TAG, "start failed")
                return started
            }
            // If supportedType is [Left, Right] and Right's shared memory is null, only Left is
            // stored, count=1, and start still returns true.
            information.supportedType.forEach {
                val c = createController(it)
                if (null != c) {
                    mControllers[c.type] = c
                }
            }
            mStarted = true
        } catch (e: RemoteException) {
            Log.e(TAG, "start failed", e)
            // Only a RemoteException runs cleanup; other exceptions are just logged. Either way
            // mStarted stays false.
            cleanup()
        } catch (e: Exception) {
            Log.e(TAG, "start failed", e)
        }
        Log.i(TAG, "start=$mStarted, count=${mControllers.size} -")
        return mStarted
    }

    /**
     * Stop this controller provider.
     */
    @Synchronized
    fun stop() {
        Log.i(TAG, "stop count=${mControllers.size} +")

        check(mStarted)

        // Cleared before the remote calls, so a failure below still allows a later start(), and
        // haptic callbacks now fail their check.
        mStarted = false
        try {
            // Controllers are finished and dropped before the service is told to stop.
            mControllers.forEach { (_, u) -> u.finish() }
            mControllers.clear()

            mService.stop(mToken)
        } catch (e: RemoteException) {
            Log.e(TAG, "stop failed", e)
        }

        cleanup()

        Log.i(TAG, "stop -")
    }

    /**
     * Close this controller provider.
     * This object will become invalid.
     */
    @Synchronized
    override fun close() {
        Log.d(TAG, "close")
        try {
            // Does not stop the provider or finish controllers; call stop() separately.
            mControllerListener.clear()
            mServerBinder.close()
        } catch (e: Exception) {
            Log.e(TAG, "close failed", e)
        }
    }

    private fun applyHaptic(deviceType: Device.Type, info: Haptic.Info) {
        // Haptics after stop() throw IllegalStateException here instead of reaching the service.
        check(mStarted)
        try {
            mService.haptic(mToken, deviceType.id.toInt(), true, info.toBundle())
        } catch (e: RemoteException) {
            Log.e(TAG, "apply haptic failed", e)
        }
    }

    private fun stopHaptic(deviceType: Device.Type) {
        check(mStarted)
        try {
            // Stopping uses the same haptic call with false and a default Haptic.Info.
            mService.haptic(mToken, deviceType.id.toInt(), false, Haptic.Info().toBundle())
        } catch (e: RemoteException) {
            Log.e(TAG, "stop haptic failed", e)
        }
    }

    private fun cleanup() {
    }
}
