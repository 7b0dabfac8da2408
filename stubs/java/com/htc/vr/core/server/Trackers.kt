/*
 * Stand-in for the runtime's accessory service (IAccessoryManager) with the one tracker it has:
 * its device (IAccessoryDevice), sensor tracking (ISensorTracking) writing the tracker's pose
 * into real shared memory, and tracker extension (IAccessoryTrackerExtension) with its state link.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import com.htc.vr.ComponentInfo
import com.htc.vr.MotionTracking
import com.htc.vr.Tracker
import com.htc.vr.component.IAccessoryDevice
import com.htc.vr.component.IAccessoryTrackerExtension
import com.htc.vr.component.IDeviceListener
import com.htc.vr.component.ISensorTracking
import com.htc.vr.core.IAccessoryManager
import com.htc.vr.core.IAvailableListener
import com.htc.vr.core.StateLink
import com.htc.vr.core.TrackerExtensionConfig
import com.htc.vr.core.TrackerExtensionDeviceInfo
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.ext.AccessoryDeviceInfo
import com.htc.vr.shm.RawBufferWriter
import com.htc.vr.shm.SensorTrackingData

/** One tracker accessory at `user`: connected as its listener registers. */
class TrackerAccessory(val user: String, val id: Int, var pose: MotionTracking) {
    val posePath = "$user/input/entity_htc/pose"
    val clients = mutableSetOf<IBinder>()
    val listeners = mutableListOf<IDeviceListener>()
    val stateLink = StateLink().also {
        it["is6DofPose"] = true
        it["serialNumber"] = "stand-in-$id"
        it["stringInfo"] = ""
        it["trackerRole"] = Tracker.Role.Standalone.value
        it["trackerInteractionInfo"] = TrackerInteractionInfo().toBundle()
    }
    private val poses = SensorTrackingData.Writer(listOf(posePath))
    private val exData = RawBufferWriter("tracker $id", 64)

    fun write(next: MotionTracking = pose) {
        pose = next.copy(timestamp = System.nanoTime())
        poses.updateRawBuffer(mapOf(posePath to pose))
    }

    val sensor = object : ISensorTracking.Stub() {
        override fun getInformation(token: IBinder, config: Bundle?) = Bundle()
        override fun getSharedMemory(token: IBinder): Bundle = poses.sharedMemory
        override fun start(token: IBinder, config: Bundle?): Boolean {
            VRRuntime.record("tracker $id start")
            write()
            return clients.add(token)
        }
        override fun stop(token: IBinder) { clients.remove(token) }
    }

    val trackerExtension = object : IAccessoryTrackerExtension.Stub() {
        override fun getSharedMemory(): Bundle = exData.sharedMemory
        override fun getTrackerConfigs(): Bundle =
            TrackerExtensionConfig(id = id, role = Tracker.Role.Standalone.value, modelName = "stand-in").toBundle()
    }

    val device = object : IAccessoryDevice.Stub() {
        override fun registerDeviceListener(listener: IDeviceListener, config: Bundle?) {
            listeners.add(listener)
            listener.onConnected()
        }
        override fun unregisterDeviceListener(listener: IDeviceListener?) {
            listeners.removeIf { it.asBinder() == listener?.asBinder() }
        }
        override fun getInformation(token: IBinder, config: Bundle?): Bundle = AccessoryDeviceInfo(
            profile = ComponentInfo("stand-in", "htc", "tracker"),
            user = user,
            features = listOf(sensor),
            extension = Bundle().apply {
                putBundle(TrackerExtensionDeviceInfo::class.java.canonicalName, Bundle().apply {
                    putBundle("trackerConfigs", trackerExtension.getTrackerConfigs())
                    putBinder("binder", trackerExtension)
                    putBinder("statelink", stateLink)
                    putBundle("extra", Bundle().apply { putInt("exDataBufferSize", 64) })
                })
            }).toBundle()
    }
}

/** Accessories by user path: asking for one there is makes it available, any other is null. */
class Accessories : IAccessoryManager.Stub() {
    val tracker = TrackerAccessory("/user/tracker_htc/index0", 0, TrackedDevice.at(0.1f, 1.0f, 0.2f))
    val accessories = mapOf(tracker.user to tracker.device)

    override fun getService(config: Bundle, listener: IAvailableListener) {
        val user = config.getBundle("extra")?.getString("userPath")
        accessories[user]?.let { listener.onAvailable(it) } ?: listener.onNull()
    }
}

/** This family's services by the canonical names of their interfaces. */
class Trackers {
    val services = arrayOf<Pair<String, IBinder>>(IAccessoryManager::class.java.canonicalName!! to Accessories())
}
