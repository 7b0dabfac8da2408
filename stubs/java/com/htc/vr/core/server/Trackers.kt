/*
 * Stand-in for the runtime's accessory service (IAccessoryManager) with the one tracker it has:
 * its device (IAccessoryDevice), sensor tracking (ISensorTracking) writing the tracker's pose
 * into real shared memory, and tracker extension (IAccessoryTrackerExtension) with its state link
 * and extra data in real shared memory; and the tracker manager (ITrackerManager) serving the same
 * tracker, its pose and extra data in one region of real shared memory.
 */
package com.htc.vr.core.server

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.os.IBinder
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.ComponentInfo
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.Tracker
import com.htc.vr.TrackerExtendedData
import com.htc.vr.component.IAccessoryDevice
import com.htc.vr.component.IAccessoryTrackerExtension
import com.htc.vr.component.IDeviceListener
import com.htc.vr.component.ISensorTracking
import com.htc.vr.core.EventLink
import com.htc.vr.core.IAccessoryManager
import com.htc.vr.core.IAvailableListener
import com.htc.vr.core.IEventLink
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ITrackerManager
import com.htc.vr.core.StateLink
import com.htc.vr.core.TrackerExtensionConfig
import com.htc.vr.core.TrackerExtensionDeviceInfo
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.core.module.BatteryModule
import com.htc.vr.core.module.InputDeviceModule
import com.htc.vr.ext.AccessoryDeviceInfo
import com.htc.vr.shm.BUFFER_COUNT
import com.htc.vr.shm.SensorTrackingData
import com.htc.vr.writeRaw

/** Ring element sizes: a full MotionTracking table, and a tracker's extra data. */
private const val POSE_SIZE = 256
private const val EX_DATA_SIZE = 64

/** Rings laid out in one region of real shared memory, a section each of the given element sizes. */
class Rings(name: String, vararg sizes: Int) {
    private val layout = SharedBuffer.Builder().apply { sizes.forEach { addSection(LockFreeRingBuffer.Builder(BUFFER_COUNT, it)) } }
    private val memory = SharedMemory.create(layout.totalSize, name)
    private val writers = layout.build(memory.mapReadWrite()).let { b -> sizes.indices.map { LockFreeRingBuffer.parse(b.section(it))!!.Writer() } }

    val sharedMemory: Bundle get() = memory.toBundle()

    /** Writes the table that `table` builds into the ring of the section. */
    fun write(section: Int, table: (FlatBufferBuilder) -> Int) = FlatBufferBuilder().let { b ->
        b.finish(table(b))
        writers[section].write { it.put(b.dataBuffer()) }
    }
}

/**
 * One tracker accessory at `user`: connected as its listener registers, active on its state link.
 * Its extra data is the bytes it is given.
 */
class TrackerAccessory(val user: String, val id: Int, var pose: MotionTracking, var exData: List<Byte> = emptyList()) {
    val posePath = "$user/input/entity_htc/pose"
    val clients = mutableSetOf<IBinder>()
    val listeners = mutableListOf<IDeviceListener>()
    val config = TrackerExtensionConfig(id = id, role = Tracker.Role.Standalone.value, modelName = "stand-in",
        capabilities = Tracker.Capabilities(supportsOrientationTracking = true, supportsPositionTracking = true, supportsExtendedData = true),
        configInfo = Tracker.ConfigInfo("stand-in", "stand-in-$id"))
    val stateLink = StateLink().also {
        it["active"] = true
        it["is6DofPose"] = true
        it["serialNumber"] = config.configInfo.serialNumber
        it["stringInfo"] = ""
        it["trackerRole"] = config.role
        it["trackerInteractionInfo"] = TrackerInteractionInfo().toBundle()
        InputDeviceModule.Proxy(it)
        BatteryModule.Proxy(it)
    }
    private val poses = SensorTrackingData.Writer(listOf(posePath))
    private val extraData = Rings("tracker $id extra data", EX_DATA_SIZE)
    /** The tracker manager's memory: the pose in section 0, the extra data in section 1. */
    val memory = Rings("tracker $id", POSE_SIZE, EX_DATA_SIZE)

    fun info() = TrackerInfo(id, Tracker.Role.Standalone, InputDevice.Information(), config.capabilities, config.configInfo)

    /** Writes the pose and the extra data into each memory the tracker has. */
    fun write(next: MotionTracking = pose, data: List<Byte> = exData) {
        pose = next.copy(timestamp = System.nanoTime())
        exData = data
        poses.updateRawBuffer(mapOf(posePath to pose))
        memory.write(0) { pose.writeRaw(it) }
        val extra = { b: FlatBufferBuilder -> TrackerExtendedData(data).writeRaw(b) }
        memory.write(1, extra)
        extraData.write(0, extra)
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
        override fun getSharedMemory(): Bundle = extraData.sharedMemory
        override fun getTrackerConfigs(): Bundle = config.toBundle()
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
                    putBundle("extra", Bundle().apply { putInt("exDataBufferSize", EX_DATA_SIZE) })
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

/** The tracker manager: the accessories' tracker, written as a client registers. */
class TrackerManager(val tracker: TrackerAccessory) : ITrackerManager.Stub() {
    val clients = mutableSetOf<IBinder>()
    val managerEvents = EventLink()
    val events = EventLink()

    private fun of(trackerId: Int) = tracker.takeIf { it.id == trackerId }

    override fun register(client: IBinder, config: Bundle): Boolean {
        VRRuntime.record("tracker manager register")
        tracker.write()
        return clients.add(client)
    }
    override fun unregister(client: IBinder) { clients.remove(client) }
    override fun getManagerEventLink(client: IBinder): IEventLink = managerEvents
    override fun getEventLink(client: IBinder): IEventLink = events
    override fun getProviderInfo(client: IBinder) = Bundle()
    override fun getTrackerList(client: IBinder) = intArrayOf(tracker.id)
    override fun getTrackerInfo(client: IBinder, trackerId: Int): Bundle? = of(trackerId)?.info()?.toBundle()
    override fun getSharedMemory(client: IBinder, trackerId: Int): Bundle? = of(trackerId)?.memory?.sharedMemory
    override fun getStateLink(client: IBinder, trackerId: Int): IStateLink? = of(trackerId)?.stateLink
    override fun loadModel(client: IBinder, trackerId: Int): AssetFileDescriptor? = null
    override fun loadModelName(client: IBinder, trackerId: Int) = of(trackerId)?.config?.modelName ?: ""
    override fun loadInteractionInfo(client: IBinder, trackerId: Int) = of(trackerId)?.stateLink?.get("trackerInteractionInfo") as Bundle?
    // Applied only on a tracker that can vibrate.
    override fun applyHaptic(client: IBinder, trackerId: Int, apply: Boolean, hapticInfo: Bundle?) =
        of(trackerId)?.config?.capabilities?.supportsHapticVibration == true
}

/** This family's services by the canonical names of their interfaces. */
class Trackers {
    private val accessories = Accessories()
    val services = arrayOf<Pair<String, IBinder>>(
        IAccessoryManager::class.java.canonicalName!! to accessories,
        ITrackerManager::class.java.canonicalName!! to TrackerManager(accessories.tracker))
}
