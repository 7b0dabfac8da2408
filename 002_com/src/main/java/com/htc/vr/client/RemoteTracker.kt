/*
 * An open base class describing a remote tracker, in which every property and method has a
 * harmless default that subclasses override. Getters return empty or neutral values: null buffers,
 * an empty name, id -1, an Undefined role, a hidden identity pose and an empty capability map.
 * Query and control methods return false or do nothing. The one exception is is6DofPose, which
 * returns true. Listener is the callback contract for tracker events, each keyed by trackerId.
 */
package com.htc.vr.client

import android.content.res.AssetFileDescriptor
import android.os.Binder
import com.htc.vr.Battery
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Tracker
import com.htc.vr.TrackerExtendedData
import com.htc.vr.Vector3
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.RawTrackerExtendedData
import java.nio.ByteBuffer

open class RemoteTracker : AutoCloseable {
    /**
     * Most callbacks carry only the trackerId. onAvailable also passes the tracker object, so a
     * listener can keep it until onUnavailable arrives for the same id.
     */
    interface Listener {
        fun onAvailable(trackerId: Int, device: RemoteTracker)
        fun onUnavailable(trackerId: Int)
        fun onIs6DofPoseSet(trackerId: Int, is6DofPose: Boolean)
        fun onUpdateInteractionInfo(trackerId: Int)
        fun onTriggerTrackerInfoCallback(trackerId: Int, strInfo: String)
        fun onRoleChanged(trackerId: Int)
        fun onBatteryLevelUpdate(trackerId: Int, level: Float)

        fun onTouch(trackerId: Int, input: InputDevice.Type, state: InputDevice.BooleanState)
        fun onClick(trackerId: Int, input: InputDevice.Type, state: InputDevice.BooleanState)
        fun onAxis(trackerId: Int, input: InputDevice.Type, state: InputDevice.Vector2fState)
        fun onValue(trackerId: Int, input: InputDevice.Type, state: InputDevice.FloatState)
        fun onAbnormal()
    }

    /**
     * Null means this tracker exposes no motion-tracking buffer.
     */
    open val motionTrackingBuffer: ByteBuffer?
        get() = null

    open val modelAssetFileDescriptor: AssetFileDescriptor?
        get() = null

    open val modelName: String
        get() = ""

    open val battery: Battery
        get() = Battery()

    /**
     * The getter builds a new InputDevice around a fresh Binder on every read, so two reads never
     * return the same instance.
     */
    open val input: InputDevice
        get() = InputDevice.create(InputDevice.Information(), Binder())

    /**
     * -1 marks a tracker that has no assigned id.
     */
    open val id: Int
        get() = -1

    open val info: TrackerInfo
        get() = TrackerInfo()

    open val role: Tracker.Role
        get() = Tracker.Role.Undefined

    open val capabilities: Tracker.Capabilities
        get() = Tracker.Capabilities()

    /**
     * The default reports an invisible tracker with no button-as-trigger, at identity translation
     * and rotation.
     */
    open val trackerInteractionInfo: TrackerInteractionInfo
        get() = TrackerInteractionInfo().also {
            it.visible = 0
            it.buttonAsTrigger = 0
            it.translation = Vector3.identity
            it.quaternion = Quaternion.identity
        }

    open val isActive: Boolean
        get() = false

    open val inputCapability: Map<InputDevice.Action, Set<InputDevice.Type>>
        get() = hashMapOf()

    /**
     * These methods use an out-parameter: an override fills the passed object and returns true.
     * The base returns false and leaves the argument untouched, so callers must check the result
     * before reading it.
     */
    open fun getMotionTracking(motionTracking: MotionTracking): Boolean = false
    open fun getRawMotionTracking(rawMotionTracking: RawMotionTracking): Boolean {
        return false
    }

    open fun applyHaptic(hapticInfo: Haptic.Info): Boolean = false
    open fun getRawTrackerExData(rawTrackerExData: RawTrackerExtendedData): Boolean {
        return false
    }

    open fun getTrackerExData(trackerExData: TrackerExtendedData): Boolean = false
    open fun getTrackerExDataBuffer(): ByteBuffer? = null
    open fun stopHaptic(): Boolean = false
    open fun start(): Boolean = false
    open fun stop() = Unit
    open override fun close() = Unit

    open fun getAxisState(inputDev: InputDevice.Type, state: InputDevice.Vector2fState): Boolean =
        false

    open fun getClickState(inputDev: InputDevice.Type, state: InputDevice.BooleanState): Boolean =
        false

    open fun getTouchState(inputDev: InputDevice.Type, state: InputDevice.BooleanState): Boolean =
        false

    open fun getValueState(inputDev: InputDevice.Type, state: InputDevice.FloatState): Boolean =
        false

    /**
     * This default is true, unlike the false defaults elsewhere in the class.
     */
    open fun is6DofPose(): Boolean = true
}
