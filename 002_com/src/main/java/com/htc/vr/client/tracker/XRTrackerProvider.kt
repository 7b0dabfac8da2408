/*
 * Builds a fixed set of XR tracker objects from path strings and exposes them to one
 * RemoteTracker.Listener through the tracker-provider interface. Construction fills mTrackerList
 * from two wrist paths plus either system-property paths or a built-in list. start registers the
 * listener and starts every tracker, and each tracker reports back through this object's listener
 * methods, which forward to the registered listener. Most queries look up the inherited mTrackers
 * map by tracker id and answer only for active trackers, falling back to null, false, -1 or a
 * default otherwise. Calling start twice, or stop without start, throws.
 */
package com.htc.vr.client.tracker

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.os.RemoteException
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.Quaternion
import com.htc.vr.Tracker
import com.htc.vr.Vector3
import com.htc.vr.client.RemoteTracker
import com.htc.vr.client.VRAccessoryManager
import com.htc.vr.core.Logger
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.core.Utils
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class XRTrackerProvider(private val mAccessoryManager: VRAccessoryManager?) :
    AbstractTrackerProvider(),
    RemoteTracker.Listener {

    /**
     * Log prefix built from the runtime class name, e.g. "[XRTrackerProvider]" for this class.
     */
    private val TAG = "[${javaClass.simpleName}]"

    val died = CompletableFuture<Unit>()

    private val mScope = CoroutineScope(Dispatchers.Main)

    /**
     * Receives forwarded tracker events. start sets it and stop clears it, so events that arrive
     * outside a started session are dropped.
     */
    private var mListener: RemoteTracker.Listener? = null

    /**
     * Trackers in creation order. start, stop and close walk them in this order.
     */
    private val mTrackerList = ArrayList<XRRemoteTrackerImpl>()

    /**
     * Guards start and stop and gates most query methods. start sets it and stop clears it.
     */
    private var mStarted = false

    init {
        Logger.i("$TAG initialize, XR-v1 interaction, $this")
        mTrackerList.clear()
        // The two wrist trackers are created on every path, before any configured or built-in
        // tracker paths.
        createTracker("/user/wrist_htc/left")?.let { mTrackerList.add(it) }
        createTracker("/user/wrist_htc/right")?.let { mTrackerList.add(it) }
        Logger.i("$TAG initialize, TRACKER_SETTINGS_MAXIMUN, ${XRTrackerPath.TRACKER_SETTINGS_MAXIMUN}")
        // When the count is positive, only properties persist.accessory.tracker.path0 through
        // path(N-1) are read and the built-in list is skipped. For example, a count of 2 reads
        // path0 and path1.
        if (XRTrackerPath.TRACKER_SETTINGS_MAXIMUN > 0) {
            // Tracker paths configured through system properties
            for (i in 0 until XRTrackerPath.TRACKER_SETTINGS_MAXIMUN) {
                val strPath = Utils.getSystemProperties("persist.accessory.tracker.path" + i)
                // A property equal to "unknown" or null is skipped. Any other string goes to
                // createTracker, which drops it if no id can be generated for it.
                if ("unknown" != strPath && null != strPath) {
                    createTracker(strPath)?.let { mTrackerList.add(it) }
                }
            }
        } else {
            // The fallback list holds three gun paths, then index0 through index15: nineteen paths
            // in all.
            createTracker("/user/tracker_htc/gun0")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/gun1")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/gun2")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index0")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index1")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index2")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index3")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index4")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index5")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index6")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index7")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index8")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index9")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index10")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index11")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index12")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index13")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index14")?.let { mTrackerList.add(it) }
            createTracker("/user/tracker_htc/index15")?.let { mTrackerList.add(it) }
        }
    }

    /**
     * Recursively logs every leaf entry of a bundle. Nested bundles are descended into and their
     * keys logged without the parent key, so equal keys at different depths look alike in the log.
     */
    private fun dumpBunde(bundle: Bundle) {
        for (key in bundle.keySet()) {
            if (bundle.get(key) is Bundle) {
                dumpBunde(bundle.get(key) as Bundle)
            } else {
                Logger.i("$TAG $key = ${bundle.get(key)}")
            }
        }
    }

    /**
     * Returns null when XRTrackerPath.generateId gives -1 for the path, and the callers in init
     * skip that result via let. Otherwise the new tracker gets this provider as its listener, so
     * its events reach the forwarding methods below. generateId is evaluated twice: once for
     * logging and once for the check.
     */
    fun createTracker(path: String): XRRemoteTrackerImpl? {
        Logger.i("$TAG createTracker path = $path")
        Logger.i("$TAG createTracker id = ${XRTrackerPath.generateId(path)}")
        if (XRTrackerPath.generateId(path) == -1) {
            return null
        }
        return XRRemoteTrackerImpl(XRTrackerPath(path), mAccessoryManager, this)
    }

    // region RemoteTracker.Listener
    override fun onAbnormal() {
        // Each listener method forwards its arguments unchanged. With no listener registered, the
        // call does nothing.
        mListener?.onAbnormal()
    }

    override fun onAvailable(trackerId: Int, device: RemoteTracker) {
        mListener?.onAvailable(trackerId, device)
    }

    override fun onUnavailable(trackerId: Int) {
        mListener?.onUnavailable(trackerId)
    }

    override fun onClick(trackerId: Int, input: InputDevice.Type, state: InputDevice.BooleanState) {
        mListener?.onClick(trackerId, input, state)
    }

    override fun onTouch(trackerId: Int, input: InputDevice.Type, state: InputDevice.BooleanState) {
        mListener?.onTouch(trackerId, input, state)
    }

    override fun onValue(trackerId: Int, input: InputDevice.Type, state: InputDevice.FloatState) {
        mListener?.onValue(trackerId, input, state)
    }

    override fun onAxis(trackerId: Int, input: InputDevice.Type, state: InputDevice.Vector2fState) {
        mListener?.onAxis(trackerId, input, state)
    }

    override fun onBatteryLevelUpdate(trackerId: Int, level: Float) {
        mListener?.onBatteryLevelUpdate(trackerId, level)
    }

    override fun onTriggerTrackerInfoCallback(trackerId: Int, strInfo: String) {
        mListener?.onTriggerTrackerInfoCallback(trackerId, strInfo)
    }

    override fun onIs6DofPoseSet(trackerId: Int, is6DofPose: Boolean) {
        mListener?.onIs6DofPoseSet(trackerId, is6DofPose)
    }

    override fun onUpdateInteractionInfo(trackerId: Int) {
        mListener?.onUpdateInteractionInfo(trackerId)
    }

    override fun onRoleChanged(trackerId: Int) {
        mListener?.onRoleChanged(trackerId)
    }
    // endRegion

    override fun start(listener: RemoteTracker.Listener?): Boolean {
        Logger.i("$TAG start +++")

        // check throws IllegalStateException when already started, so a second start without stop
        // fails before the listener is replaced.
        check(!mStarted)
        mListener = listener

        // The thenApply action runs when the future completes. Because complete is called below on
        // this same thread, every tracker is started synchronously inside that complete call,
        // before start returns.
        val future = CompletableFuture<Boolean>().apply {
            thenApply {
                mTrackerList.forEach { tracker ->
                    try {
                        tracker.start()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
        Logger.i("$TAG start ---")
        // Set before complete runs, so the flag is already true while the trackers are being
        // started.
        mStarted = true
        // Returns the result of complete, which is true here because this fresh future has not
        // been completed before.
        return future.complete(true)
    }

    override fun stop() {
        Logger.i("$TAG stop +++")

        // Throws IllegalStateException when not started. Errors from a tracker's stop are not
        // caught, so such an exception leaves mListener set and mStarted true.
        check(mStarted)

        mTrackerList.forEach {
            it.stop()
        }

        mListener = null

        Logger.i("$TAG stop ---")
        mStarted = false
    }

    override fun isAccessory(): Boolean {
        return true
    }

    override fun applyHaptic(trackerId: Int, hapticInfo: Haptic.Info): Boolean {
        Logger.i("$TAG applyHaptic +++")
        // Unlike the getters, the haptic calls throw IllegalStateException when not started
        // instead of returning a failure value.
        check(mStarted)
        var isOK = false
        try {
            val tracker = mTrackers[trackerId]
            // A missing or inactive tracker, or any exception from the lookup or the haptic call,
            // leaves the result false.
            if (tracker != null && tracker.isActive) {
                isOK = tracker.applyHaptic(hapticInfo)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        Logger.i("$TAG applyHaptic ---")
        return isOK
    }

    override fun stopHaptic(trackerId: Int): Boolean {
        Logger.i("$TAG stopHaptic +++")
        check(mStarted)
        var isOK = false
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                isOK = tracker.stopHaptic()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        Logger.i("$TAG stopHaptic ---")
        return isOK
    }

    /**
     * Returns null when not started, for an unknown id or inactive tracker, or when an exception
     * occurs. getExDataBuffer and getCapabilities follow the same pattern.
     */
    override fun getPoseBuffer(trackerId: Int): ByteBuffer? {
        if (!mStarted) return null
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.motionTrackingBuffer
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    override fun getExDataBuffer(trackerId: Int): ByteBuffer? {
        if (!mStarted) return null
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.getTrackerExDataBuffer()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    override fun getCapabilities(trackerId: Int): Tracker.Capabilities? {
        Logger.i("$TAG getCapabilities $trackerId $mStarted")
        if (!mStarted) return null
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.capabilities
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    override fun getBatteryLevel(trackerId: Int): Float {
        Logger.i("$TAG getBatteryLevel $trackerId $mStarted")
        // -1.0f is returned when there is no reading: not started, an unknown or inactive tracker,
        // no battery object, or an exception.
        if (!mStarted) return -1.0f
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                val battery = tracker.battery
                if (battery != null) {
                    return battery.level
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return -1.0f
    }

    /**
     * Only RemoteException is caught here. Any other exception from the lookup or the descriptor
     * access propagates to the caller.
     */
    override fun loadModel(trackerId: Int): AssetFileDescriptor? {
        if (!mStarted) return null
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.modelAssetFileDescriptor
            }
        } catch (ex: RemoteException) {
            Logger.e("$TAG loadModel failed", ex)
        }
        return null
    }

    /**
     * Returns an empty string under the same conditions in which loadModel returns null.
     */
    override fun loadModelName(trackerId: Int): String {
        if (!mStarted) return ""
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.modelName
            }
        } catch (ex: RemoteException) {
            Logger.e("$TAG loadModelName failed", ex)
        }
        return ""
    }

    /**
     * Never returns null. When not started, when the tracker is missing or inactive, or after a
     * RemoteException, it returns a default info with visible and buttonAsTrigger at 0 and
     * identity translation and rotation.
     */
    override fun loadInteractionInfo(trackerId: Int): TrackerInteractionInfo? {
        if (mStarted) {
            try {
                val tracker = mTrackers[trackerId]
                if (tracker != null && tracker.isActive) {
                    return tracker.trackerInteractionInfo
                }
            } catch (ex: RemoteException) {
                Logger.e("$TAG loadInteractionInfo failed", ex)
            }
        }
        return TrackerInteractionInfo().apply {
            visible = 0
            buttonAsTrigger = 0
            translation = Vector3.identity
            quaternion = Quaternion.identity
        }
    }

    override fun isTrackerConnected(trackerId: Int): Boolean {
        if (!mStarted) {
            return false
        }
        val tracker = mTrackers[trackerId]
        // An id not present in mTrackers yields false through the elvis fallback. This method has
        // no exception handling.
        return tracker?.isActive ?: false
    }

    override fun getInputButtonState(trackerId: Int, inputId: InputDevice.Type): Boolean {
        if (!mStarted) {
            return false
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            val outInfo = InputDevice.BooleanState()
            // A true value counts only when getClickState succeeds and the sample has a positive
            // timestamp. For example, a value of true with a timestamp of 0 gives false.
            return if (tracker.getClickState(inputId, outInfo) && outInfo.timestamp > 0) outInfo.value else false
        }
        return false
    }

    override fun getInpuTouchState(trackerId: Int, inputId: InputDevice.Type): Boolean {
        if (!mStarted) {
            return false
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            val outInfo = InputDevice.BooleanState()
            // Applies the same success-and-positive-timestamp rule as the button state, using the
            // touch state.
            return if (tracker.getTouchState(inputId, outInfo) && outInfo.timestamp > 0) outInfo.value else false
        }
        return false
    }

    /**
     * The Value capability is checked before Axis, so an input listed under both is read as a
     * single float, and an axis input yields a two-element array [x, y]. Returns null when the
     * read fails or the input is in neither set.
     */
    override fun getInpuAnalogAxis(trackerId: Int, inputId: InputDevice.Type): FloatArray? {
        if (!mStarted) {
            return null
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            if (null != tracker.inputCapability[InputDevice.Action.Value] &&
                (tracker.inputCapability[InputDevice.Action.Value] as Set<*>).contains(inputId)
            ) {
                val outValue = InputDevice.FloatState()
                return if (tracker.getValueState(inputId, outValue)) floatArrayOf(outValue.value) else null
            } else if (null != tracker.inputCapability[InputDevice.Action.Axis] &&
                (tracker.inputCapability[InputDevice.Action.Axis] as Set<*>).contains(inputId)
            ) {
                val outValue = InputDevice.Vector2fState()
                return if (tracker.getAxisState(inputId, outValue)) floatArrayOf(outValue.value.x, outValue.value.y) else null
            }
        }
        return null
    }

    /**
     * Uses the same Value-before-Axis order as getInpuAnalogAxis, so the reported type matches
     * that method's array length: Value for one element, Axis for two.
     */
    override fun getInputAnalogType(trackerId: Int, inputId: InputDevice.Type): InputDevice.Action? {
        if (!mStarted) {
            return null
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            if (null != tracker.inputCapability[InputDevice.Action.Value] &&
                (tracker.inputCapability[InputDevice.Action.Value] as Set<*>).contains(inputId)
            ) {
                return InputDevice.Action.Value
            } else if (null != tracker.inputCapability[InputDevice.Action.Axis] &&
                (tracker.inputCapability[InputDevice.Action.Axis] as Set<*>).contains(inputId)
            ) {
                return InputDevice.Action.Axis
            }
        }
        return null
    }

    override fun getTrackerRole(trackerId: Int): Tracker.Role? {
        if (!mStarted) {
            return null
        }
        val tracker = mTrackers[trackerId]
        // Returns the role only for an active tracker. Otherwise, or when not started, it returns
        // null.
        if (tracker != null && tracker.isActive) {
            return tracker.role
        }
        return null
    }

    /**
     * Returns the inherited map itself whether or not the provider is started, including inactive
     * trackers.
     */
    override fun getTrackers(): Map<Int, RemoteTracker>? {
        return mTrackers
    }

    /**
     * Unlike most queries, this method, getTrackerInfo and is6DofPose do not check mStarted. Only
     * the tracker's active flag gates them.
     */
    override fun checkProviderTrackerInfo(trackerId: Int) {
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            Logger.i("$TAG checkProviderTrackerInfo, id($trackerId), configInfoSN(${tracker.info.configInfo.serialNumber})")
        }
    }

    override fun getTrackerInfo(trackerId: Int): TrackerInfo? {
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            Logger.i("$TAG get${tracker.info}")
            return tracker.info
        }
        return null
    }

    override fun is6DofPose(trackerId: Int): Boolean {
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            // Falls back to true when the tracker is missing or inactive.
            return tracker.is6DofPose()
        }
        return true
    }

    override fun updateTrackerSerialNumber(trackerId: Int): String {
        // Returns an empty string for every id.
        return ""
    }

    override fun close() {
        Logger.i("$TAG close")
        // Stops first if still started, so trackers are stopped before they are closed. The id map
        // is then emptied and the list cleared, so later queries find no trackers and a later
        // start would start none.
        if (mStarted) {
            stop()
        }
        mTrackers.clear()
        mTrackerList.forEach { it.close() }
        mTrackerList.clear()
    }
}
