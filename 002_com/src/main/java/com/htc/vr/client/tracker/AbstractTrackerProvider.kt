/*
 * Declares the contract for a tracker provider. It answers per-tracker queries keyed by an integer
 * tracker id: input buttons, analog axes, touch, haptics, capabilities, role, model assets,
 * battery, and pose or extra-data buffers. It also has a start/stop lifecycle that takes a
 * RemoteTracker.Listener. The only state it defines is mTrackers, a map from tracker id to
 * RemoteTracker that subclasses share, and close is left to subclasses.
 */
package com.htc.vr.client.tracker

import android.content.res.AssetFileDescriptor
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.Tracker
import com.htc.vr.client.RemoteTracker
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.TrackerInteractionInfo
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

abstract class AbstractTrackerProvider : AutoCloseable {

    abstract fun getInputButtonState(trackerId: Int, inputId: InputDevice.Type): Boolean

    abstract fun getInputAnalogType(trackerId: Int, inputId: InputDevice.Type): InputDevice.Action?

    abstract fun getInpuAnalogAxis(trackerId: Int, inputId: InputDevice.Type): FloatArray?

    abstract fun getInpuTouchState(trackerId: Int, inputId: InputDevice.Type): Boolean

    abstract fun applyHaptic(trackerId: Int, hapticInfo: Haptic.Info): Boolean

    abstract fun stopHaptic(trackerId: Int): Boolean

    abstract fun getCapabilities(trackerId: Int): Tracker.Capabilities?

    abstract fun is6DofPose(trackerId: Int): Boolean

    abstract fun getTrackerInfo(trackerId: Int): TrackerInfo?

    internal val mTrackers = ConcurrentHashMap<Int, RemoteTracker>()

    abstract fun start(listener: RemoteTracker.Listener?): Boolean
    abstract fun stop()
    abstract fun getTrackers(): Map<Int, RemoteTracker>?
    abstract fun updateTrackerSerialNumber(trackerId: Int): String
    abstract fun getTrackerRole(trackerId: Int): Tracker.Role?
    abstract fun isAccessory(): Boolean
    abstract fun loadModel(trackerId: Int): AssetFileDescriptor?
    abstract fun loadModelName(trackerId: Int): String?
    abstract fun loadInteractionInfo(trackerId: Int): TrackerInteractionInfo?
    abstract fun getBatteryLevel(trackerId: Int): Float
    abstract fun getExDataBuffer(trackerId: Int): ByteBuffer?
    abstract fun getPoseBuffer(trackerId: Int): ByteBuffer?
    abstract fun checkProviderTrackerInfo(trackerId: Int)
    abstract fun isTrackerConnected(trackerId: Int): Boolean
}
